/*
 * Base activity that, in onCreate, prepares a reused toast and an image loader and registers a
 * local receiver that finishes the activity on a "finish_activity" broadcast, which onDestroy
 * unregisters. It also provides view-to-bitmap helpers, a non-cancellable progress dialog opened
 * by ShowDialog and closed by CloseDialog, and a natural-order comparator built on the splitter
 * pattern.
 */
package com.velrivel.army.photosuit.montage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends Activity {

	ImageLoader imageLoader;
	FinishReceiver finishReceiver;
	Pattern splitter = Pattern.compile("(\\d+|\\D+)");

	Toast toast;

	/**
	 * An unmeasured view is measured with UNSPECIFIED specs to its natural size and laid out at
	 * the origin; a measured one keeps its size and bounds. A zero width or height makes
	 * createBitmap throw.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		Bitmap bitmap;
		if (view.getMeasuredHeight() <= 0) {
			int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(specSize, specSize);
			bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
					view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(c);
		} else {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			view.draw(c);
		}

		return bitmap;
	}


	private ProgressDialog pd;

	/**
	 * Must follow ShowDialog, since pd is null until then; each ShowDialog builds a new dialog, so
	 * only the latest one is dismissed here.
	 */
	public void CloseDialog() {
		pd.dismiss();
	}

	public void ShowDialog() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCancelable(false);
		pd.show();
	}


	public Activity getActivity() {
		return BaseActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once and reused by showToast, so a new message replaces the one on screen.
		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		imageLoader = ImageCacheHelper.createImageLoader(getApplicationContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_activity");

		finishReceiver = new FinishReceiver();
		// Unregistered in onDestroy, so it only hears this app's local broadcasts while the
		// activity lives.
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	public void showToast(final String message, final int duration) {
		runOnUiThread(new Runnable() {
			public void run() {
				toast.setText(message);
				toast.setDuration(duration);
				toast.show();
			}
		});
	}

	// Orders strings by their digit and non-digit runs; when exactly one run differs
	// and it is numeric, the numbers decide the order.
	public class NaturalOrderComparator implements Comparator {

		/**
		 * Each match is a maximal digit or non-digit run, so "img12.png" gives ["img", "12",
		 * ".png"].
		 */
		ArrayList tokenize(String s) {
			ArrayList tl = new ArrayList();

			Matcher m = splitter.matcher(s);
			while (m.find()) {
				tl.add(m.group(1));
			}
			return tl;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			String s1 = (String) arg0;
			String s2 = (String) arg1;

			ArrayList tl1 = tokenize(s1);
			ArrayList tl2 = tokenize(s2);

			// Plain order when the first string has no tokens or the two split into different
			// numbers of runs.
			if (tl1.size() == 0 || tl1.size() != tl2.size()) {
				return s1.compareTo(s2);
			}

			int i = 0;
			String pt1 = "";
			String pt2 = "";
			for (; i < tl1.size(); i++) {
				pt1 = (String) tl1.get(i);
				pt2 = (String) tl2.get(i);
				if (!pt1.equals(pt2))
					break;
			}
			if (i == tl1.size()) {
				return 0;
			}

			// For "img2.png" against "img10.png", the first differing tokens are "2" and "10" and
			// the rest match, so 2 < 10 gives -1 where compareTo puts "img10.png" first. A
			// non-numeric difference, or a digit run too big for int, throws and falls to plain
			// order.
			try {
				int n1 = Integer.parseInt(pt1);
				int n2 = Integer.parseInt(pt2);
				for (i++; i < tl1.size(); i++) {
					if (!((String) tl1.get(i)).equals(tl2.get(i))) {
						return s1.compareTo(s2);
					}
				}
				// Equal numbers, such as "01" and "1", fall back to plain order.
				return (n1 < n2) ? -1 : (n1 > n2) ? 1 : s1.compareTo(s2);
			} catch (NumberFormatException e) {
			}
			return s1.compareTo(s2);
		}

	}

	/**
	 * Draws the view at its current size, so it must already be laid out; a zero width or height
	 * makes createBitmap throw.
	 */
	public Bitmap viewToBitmap(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		view.draw(canvas);
		return b;
	}

	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A null action throws here and is caught, so the activity stays open.
				if (action.equalsIgnoreCase("finish_activity")) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
