package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;

/**
 * The action bar spinner's entries: a title, and the item's image when it has one. The row layout
 * holds a TextView dropdownTitle and an ImageView dropdownImage.
 */
public class CustomArrayAdapter extends BaseAdapter implements SpinnerAdapter {

	private final Context context;
	private final int layoutResource;
	private final AbSportApplication application;
	private List<TitleAndImageUrlItem> items = new ArrayList<TitleAndImageUrlItem>();

	public CustomArrayAdapter(Context context, int layoutResource, AbSportApplication application) {
		this.context = context;
		this.layoutResource = layoutResource;
		this.application = application;
	}

	/**
	 * Shows these entries from now on. The list is copied, so the caller may change its own list
	 * and call this again.
	 */
	public void setArray(List<? extends TitleAndImageUrlItem> list) {
		items = list == null ? new ArrayList<TitleAndImageUrlItem>() : new ArrayList<TitleAndImageUrlItem>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TitleAndImageUrlItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent);
	}

	/** Inflated through the parent's context, so the action bar's theme gives readable text. */
	private View bind(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			Context inflaterContext = parent != null ? parent.getContext() : context;
			row = LayoutInflater.from(inflaterContext).inflate(layoutResource, parent, false);
		}
		TitleAndImageUrlItem item = getItem(position);
		((TextView) row.findViewById(R.id.dropdownTitle)).setText(item.getTitleString());
		ImageView image = (ImageView) row.findViewById(R.id.dropdownImage);
		String url = item.getImageUrl();
		ImageDownloader downloader = application != null ? application.getImageDownloader() : null;
		if (url == null || url.length() == 0 || downloader == null) {
			image.setVisibility(View.GONE);
			// Forgets an earlier row's download, so its image does not land on this recycled row.
			image.setTag(null);
			image.setImageDrawable(null);
		} else {
			image.setVisibility(View.VISIBLE);
			image.setImageDrawable(null);
			downloader.downloadImage(ImageDownloader.createUri(url), image);
		}
		return row;
	}
}
