/*
 * Shows the names from a serialized CityBean list as a one-column list. On a tap, it returns that
 * item's id and name to the caller as an OK result and finishes. Subclasses change only the title
 * and the extra name the list is read from, so the same picker serves several lists.
 */
package com.lanmebex.weizhang.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.city.bean.CityBean;
import com.lanmebex.weizhang.frame.AssisBaseAct;

import java.util.ArrayList;

/**
 * 选择车辆类型，返回所选项的 id 和 name
 */
public class CarTypeAct extends AssisBaseAct {

	@Override
	public String initTitle() {
		return "车辆类型";
	}

	/**
	 * 选择项在Intent中的名称
	 */
	protected String getListName() {
		return "carTypeList";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initContext() {
		setContentView(R.layout.car_type_list);
		// The caller must put an ArrayList<CityBean> extra under getListName() before starting
		// this activity, since the loop below walks it directly.
		final ArrayList<CityBean> list = (ArrayList<CityBean>) getIntent()
				.getSerializableExtra(getListName());
		// Names are added in list order, so an adapter position indexes the same bean in list when
		// the click handler reads it back.
		ArrayList<String> names = new ArrayList<String>();
		for (CityBean bean : list) {
			names.add(bean.getName());
		}
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.putExtra("id", list.get(position).getId());
				i.putExtra("name", list.get(position).getName());
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
