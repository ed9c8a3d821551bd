/*
 * Turns a weather code from "1" to "11" into images and animations on four layered ImageViews,
 * each branch decoding drawable resources into some views and starting animation resources on some
 * of them. Codes outside that set, including null, change nothing. Views a branch does not touch
 * keep the image and any animation from an earlier call, so switching from one weather to another
 * can leave the old layers showing.
 */
package com.lanmebex.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanmebex.weizhang.R;

public class WeatherDispatch {
	
	
	//显示不同天气的帧动画图片
	public static void weatherPlay(ImageView image1,ImageView image2,ImageView image3,ImageView image4,String weatherno,Context ct){
		// Comparing against the literal means a null weatherno matches no branch instead of
		// throwing.
		if("1".equals(weatherno)){
			//晴天
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.weather_sun));
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.sun_anim1));
		}else if("2".equals(weatherno)){
			//阴天
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_mid));
			// image1 gets the middle cloud, while image2 and image3 get the left and right clouds
			// with separate animation resources.
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));//yun_left
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));//yun_right
		}else if("3".equals(weatherno)){
			//多云
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_sun));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_1));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_2));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim2));
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim1));
		}else if("4".equals(weatherno)){
			//小雨
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));//yun_left
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));//yun_right
			// image1 already runs clouds_tomid_anim, and startAnimation replaces it, so only
			// sun_anim plays on image1 while it still shows yun_mid.
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.sun_anim));//太阳
			image4.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.rain_s));//雨滴
			image4.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.rain_down_anim));//雨滴
		}else if("5".equals(weatherno)){
			//大雨
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));//yun_left
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));//yun_right
			// Same replacement as code 4, so sun_anim is the animation left on image1.
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.sun_anim));//太阳
			// The only difference from code 4 is the rain_b bitmap on image4.
			image4.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.rain_b));//雨滴
			image4.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.rain_down_anim));//雨滴
		}else if("6".equals(weatherno)){
			//雷雨
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.lei_1));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.lei_2));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.thunder_anim));
		}else if("7".equals(weatherno)){
			//雨夹雪
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));//yun_left
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));//yun_right
			// Same layers as code 4, with snow on image4 and the same falling animation.
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.sun_anim));//太阳
			image4.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.snow));//雪
			image4.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.rain_down_anim));
		}else if("8".equals(weatherno)){
			//雪
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_mid));
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_tomid_anim));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_left));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.yun_right));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));//yun_left
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));//yun_right
			image1.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.sun_anim));//太阳
			// Differs from code 7 only in the snow_b bitmap on image4.
			image4.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.snow_b));//雪
			image4.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.rain_down_anim));
		}else if("9".equals(weatherno)){
			//阵雪
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.lei_1));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.snow));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.rain_down_anim));
		}else if("10".equals(weatherno)){
			//雾
			image1.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.fog_1));
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.fog_2));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.fog_3));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));
		}else if("11".equals(weatherno)){
			//雾霾
			image2.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.fog_1));
			image3.setImageBitmap(BitmapFactory.decodeResource(ct.getResources(), R.drawable.dust));
			image2.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toright_anim));
			image3.startAnimation(AnimationUtils.loadAnimation(ct, R.anim.clouds_toleft_anim));
		}
	}

}
