/*
 * Builds the info window shown for a marker as a LinearLayout on a nine-patch background read from
 * the app assets. The marker constructor lays out the marker's title and snippet vertically in two
 * single-line, end-ellipsized text views. The content constructor wraps a caller-supplied view
 * with padding. Both set wrap-content layout parameters first, and the background is left off when
 * the asset fails to open.
 */
package com.obnofen.internal.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnofen.internal.driver.base.GlobalSettings;

import java.io.IOException;
import java.io.InputStream;

public class KDefaultInfoWindowView extends LinearLayout {
	private Drawable bkDrawable;
	private KMarker marker;
	private TextView titleTextView;
	private TextView snipetTextView;
	/**
	 * With a marker, the window shows the marker's title and snippet on the background.
	 */
	public KDefaultInfoWindowView(Context context,KMarker marker) {
		super(context);
		this.marker = marker;
		initView(false);
		initdefView();
	}
	
	/**
	 * Pads the supplied view (5, 10, 5, 20) and adds it as the only child; the background comes
	 * from initView(true).
	 */
	public KDefaultInfoWindowView(Context context,View viewContent){
		super(context);
		initView(true);
		viewContent.setPadding(5, 10, 5, 20);
		addView(viewContent);
	}
	
	/**
	 * Returns before setting layout parameters or a background when GlobalSettings has no context
	 * yet. The marker constructor loads its background later, in initdefView.
	 */
	private void initView(boolean bContent){
		Context context = GlobalSettings.getInstance().getContext();
		if (context == null)
			return;
		LayoutParams linearLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(linearLayoutParam);
		if (bContent) { 
			initBackground();
		}
		
	}

	@Override
	protected void onLayout(boolean changed,int l,int t,int r,int b){
		super.onLayout(changed, l, t, r, b);
	}
	/**
	 * On an IOException the stack trace is printed and bkDrawable stays null, so no background is
	 * set. setBackground needs API 16 (Jelly Bean), so older devices get setBackgroundDrawable.
	 */
	private void initBackground()
	{
        InputStream inputStream;
        try {
			inputStream = getResources().getAssets()
			        .open("obnofen/mapres/infowindow_bg.9.png");
			bkDrawable = NinePatchDrawable.createFromStream(inputStream, null);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bkDrawable != null)
		{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            	setBackground(bkDrawable);
            } else {
            	setBackgroundDrawable(bkDrawable);
            }
		}
	}
	
	private void initdefView()
	{
		initBackground();
		// Vertical orientation stacks the title above the snippet.
		setOrientation(LinearLayout.VERTICAL);
		titleTextView = new TextView(GlobalSettings.getInstance().getContext());
		LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParam.setMargins(10, 0, 10, 0);
		titleTextView.setTextSize(16);
		titleTextView.setText(marker.getTitle());
		titleTextView.setSingleLine(true);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleTextView.setLayoutParams(titleParam);
		// View ids derive from the overlay id; for example, overlay 7 gives 73 for the title and
		// 74 for the snippet.
		titleTextView.setId(marker.getOverlayId() * 10 + 3);
		addView(titleTextView);
		snipetTextView = new TextView(GlobalSettings.getInstance().getContext());
		LayoutParams snipetParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		snipetParam.setMargins(10, 0, 10, 20);
		snipetTextView.setTextSize(14);
		snipetTextView.setSingleLine(true);
		snipetTextView.setEllipsize(TextUtils.TruncateAt.END);
		snipetTextView.setText(marker.getSnippet());
		snipetTextView.setLayoutParams(snipetParam);
		snipetTextView.setId(marker.getOverlayId() * 10 + 4);
		addView(snipetTextView);
	}
}
