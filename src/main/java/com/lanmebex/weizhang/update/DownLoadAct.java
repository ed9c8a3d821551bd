/*
 * Asks the user to confirm, then downloads the package at the URL extra into update.apk in the
 * app's external files directory on a worker thread. The worker posts progress, success or an
 * error text to handler, which runs on the thread that built the activity and is the only code
 * that touches the views. Success requires the file's MD5 to match the MD5 extra, ignoring case.
 * On a match, handler opens the package installer and finishes; on a mismatch the file is deleted.
 */
package com.lanmebex.weizhang.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.weizhang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 下载新版本：确认后下载安装包，校验MD5，然后打开安装程序
 */
public class DownLoadAct extends Activity {
	/**
	 * Message codes shared by DownloadTask and the switch in handler; each must stay distinct.
	 */
	private final int PROGRESS = 1;
	private final int OK = 2;
	private final int EXCEPTION = -1;

	private ProgressBar progressBar;
	private TextView progressText;
	private TextView errText;
	private String url = "";
	private String md5 = "";
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloadnew);
		progressBar = (ProgressBar) findViewById(R.id.myProgress);
		progressText = (TextView) findViewById(R.id.label);
		errText = (TextView) findViewById(R.id.errText);
		url = getIntent().getStringExtra("URL");
		md5 = getIntent().getStringExtra("MD5");
		file = new File(getExternalFilesDir(null), "update.apk");
		new AlertDialog.Builder(this).setTitle("提示消息")
				.setMessage(getString(R.string.is_sure_to_update))
				.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download starts only on confirmation; cancelling finishes the
						// activity without touching the network.
						new Thread(new DownloadTask()).start();
					}
				}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private class DownloadTask implements Runnable {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				int total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int length, count = 0;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
					count += length;
					// getContentLength() is -1 when the size is unknown, so progress is then
					// skipped; with total 8192, after 4096 bytes arg1 is 4096*100/8192 = 50.
					if (total > 0) {
						handler.obtainMessage(PROGRESS, count * 100 / total, 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				// A missing MD5 extra fails the check just like a wrong one.
				if (md5 == null || !md5.equalsIgnoreCase(md5sum(file))) {
					file.delete();
					handler.obtainMessage(EXCEPTION, "安装包校验失败，请重新下载").sendToTarget();
				} else {
					handler.sendEmptyMessage(OK);
				}
			} catch (Exception e) {
				handler.obtainMessage(EXCEPTION, "下载失败，请检查您的网络").sendToTarget();
			}
		}
	}

	/**
	 * 文件的MD5(32位小写十六进制)
	 */
	public static String md5sum(File f) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		FileInputStream fis = new FileInputStream(f);
		byte[] buffer = new byte[4096];
		int length;
		while ((length = fis.read(buffer)) != -1) {
			digest.update(buffer, 0, length);
		}
		fis.close();
		// Signum 1 keeps the digest positive and %032x pads with leading zeros, so the result is
		// always 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				progressBar.setProgress(msg.arg1);
				progressText.setText(getString(R.string.current_progress, msg.arg1));
				break;
			case OK:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The installer is pointed at the same file that passed the checksum.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			case EXCEPTION:
				errText.setText((String) msg.obj);
				errText.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}
