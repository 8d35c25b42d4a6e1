/*
 * Feeds a list of Album objects to an AdapterView, one albumitem row per album. A row the view
 * hands back is reused instead of inflating a new one. Each call decodes the album's art file
 * afresh, and falls back to the no-artwork drawable when the album has no path or the file gives
 * no bitmap.
 */
package com.velrotro.ipet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.ipet.R;
import com.velrotro.ipet.vo.Album;

import java.util.List;

/**
 * Rows of albumitem: the album art, the album name and its singer.
 */
public class AlbumAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Album> albums;

	public AlbumAdapter(Context context, List<Album> albums) {
		inflater = LayoutInflater.from(context);
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing parent with false takes the parent's layout params without attaching the
			// row; the AdapterView adds the row itself.
			view = inflater.inflate(R.layout.albumitem, parent, false);
		}
		Album album = albums.get(position);
		Bitmap art = album.getPicture() == null ? null : BitmapFactory.decodeFile(album.getPicture());
		ImageView iv_art = (ImageView) view.findViewById(R.id.mp3_iv);
		if (art != null) {
			iv_art.setImageBitmap(art);
		} else {
			// Setting the placeholder also clears art left from whatever album a reused row showed
			// before.
			iv_art.setImageResource(R.drawable.audioplayernoartwork);
		}
		((TextView) view.findViewById(R.id.mp3_tv)).setText(album.getName());
		((TextView) view.findViewById(R.id.mp3_singer_tv)).setText(album.getSingerName());
		return view;
	}
}
