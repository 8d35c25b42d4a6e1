/*
 * Turns a list of Mp3 items into list rows. Each row shows a two-digit track number, the name and
 * an m:ss duration. Rows are reused through a ViewHolder kept in the view's tag, so each view is
 * looked up only once. The type passed to the constructor picks black or white text. In white mode
 * only the row at selectPosition shows its play icon.
 */
package com.velrotro.ipet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.vo.Mp3;

import java.util.List;

@SuppressLint("ResourceAsColor") public class Mp3Adapter extends BaseAdapter {
	LayoutInflater inflater = null;
	List<Mp3> mp3s;
int type;
/**
 * The setter only stores the index. A row picks up the new value the next time getView draws it.
 */
int selectPosition=0;
	
	public int getSelectPosition() {
	return selectPosition;
}

public void setSelectPosition(int selectPosition) {
	this.selectPosition = selectPosition;
}

	public Mp3Adapter(Context context, List<Mp3> mp3s, int type) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mp3s = mp3s;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mp3s.size();
	}

	@Override
	public Object getItem(int position) {
		return mp3s.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		// A recycled view with no ViewHolder tag is inflated again rather than cast, since the
		// cast would fail on a null tag.
		if (convertView == null || convertView.getTag() == null) {
			view = inflater.inflate(R.layout.mp3item, null);
			viewHolder = new ViewHolder(view);// 第一次执行这个代码
			view.setTag(viewHolder);// 第一次执行这个代码

		} else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();// 复用已创建的实例
		}
		
		
		// TYPE_BLACK never sets the play icon's visibility, so those rows keep what the layout
		// gives it.
		if (type==MyContent.TYPE_BLACK) {
			viewHolder.tv_mp3_number.setTextColor(Color.BLACK);
			viewHolder.tv_mp3_name.setTextColor(Color.BLACK);
			viewHolder.tv_mp3_time.setTextColor(Color.BLACK);
			
		}
		if (type==MyContent.TYPE_WHITE) {
			viewHolder.tv_mp3_number.setTextColor(Color.WHITE);
			viewHolder.tv_mp3_name.setTextColor(Color.WHITE);
			viewHolder.tv_mp3_time.setTextColor(Color.WHITE);
			
			// Both branches set the visibility, so a recycled row does not keep a play icon left
			// from its earlier position.
			if(selectPosition==position)
				viewHolder.iv_mp3_play.setVisibility(View.VISIBLE);
			else
				viewHolder.iv_mp3_play.setVisibility(View.INVISIBLE);
		}
		
		Mp3 mp3 = (Mp3) getItem(position);

		// Positions are zero-based, so the first row reads "01".
		viewHolder.tv_mp3_number.setText(changeNumber(position + 1));
		viewHolder.tv_mp3_name.setText(mp3.getName());
		viewHolder.tv_mp3_time.setText(Change2AllTime(mp3.getDuration()));

		return view;
	}

	class ViewHolder {

		public TextView tv_mp3_name, tv_mp3_number, tv_mp3_time;
		public RelativeLayout rlt_mp3_main;

		public ImageView iv_mp3_play;

		// 把控件都尽可能少的引用一次
		public ViewHolder(View view) {
			tv_mp3_name = (TextView) view.findViewById(R.id.mp3_name_tv);
			tv_mp3_number = (TextView) view.findViewById(R.id.mp3_number_tv);
			tv_mp3_time = (TextView) view.findViewById(R.id.mp3_time_tv);
			iv_mp3_play = (ImageView) view.findViewById(R.id.mp3_play_iv);
			rlt_mp3_main = (RelativeLayout) view.findViewById(R.id.mp3_bg_rlt);

		}
	}

	/**
	 * Pads single digits with a zero: 7 gives "07", while 12 and 105 keep their digits as "12" and
	 * "105".
	 */
	public String changeNumber(int number) {
		String numbers;
		if (number < 10)
			numbers = "0" + number;
		else
			numbers = number + "";
		return numbers;
	}

	/**
	 * Takes milliseconds and drops any part below a second. For 125400, 125 s gives 2 minutes and
	 * 5 seconds, so the result is "2:05". Minutes have no upper limit: 3725000 gives "62:05".
	 */
	public String Change2AllTime(int alltime) {
		int allsecond = alltime / 1000;// 转化为秒
		String allTimeString;
		int allmin = allsecond / 60; // 转化为分钟

		if (allsecond % 60 < 10) // 秒 如果小于十 前面写个0
			allTimeString = allmin + ":" + "0" + allsecond % 60;
		else
			allTimeString = allmin + ":" + allsecond % 60;
		return allTimeString;
	}

}
