package me.mark.work;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages of an endless banner: every position shows the view at position % size. */
public class BannerAdapter extends PagerAdapter {
	private List<View> views;

	public BannerAdapter(List<View> views, Context context) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/** The view stays: the page that takes it next moves it in instantiateItem. */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
