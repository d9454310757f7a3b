/*
 * Draws a layer of map controls over a KMap: a logo, a scale bar with its text, zoom-in and
 * zoom-out buttons and a compass, all held in one RelativeLayout. It also puts a my-location
 * marker and circle on the map. initView scales the bundled bitmaps by the device DPI, builds the
 * child views with relative rules, attaches listeners and refreshes them through updateWidget.
 * updateWidget reads the map camera to stretch the scale bar, rename the scale level, rotate the
 * compass and switch the zoom buttons between normal and disabled images. Location events arrive
 * as messages on mHandler, which toggle, restyle or move the marker and may move the camera.
 * onDestroy clears the static mapWidgetView and recycles every bitmap and descriptor.
 */
package com.obnofen.internal.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.BitmapDescriptorFactory;
import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.base.WindowsTool;
import com.obnofen.internal.mapcore.KFloat;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.NE_ScaleProp;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KCircle;
import com.obnofen.internal.maps.model.KCircleOptions;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KMarker;
import com.obnofen.internal.maps.model.KMarkerOptions;
import com.obnofen.internal.maps.model.MyLocationStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The MAP_WIDGET_* values are used both as keys for getViewByType and, for the logo, scale and
 * zoom views, as view ids that other children's layout rules point at, so renumbering one changes
 * both roles.
 */
public class KMapWidgetView extends RelativeLayout { 
	public static final int MAP_WIDGET_LOGO_TEXT=1;
	public static final int MAP_WIDGET_LOGO_ICON=2;

	public static final int MAP_WIDGET_ZOOM_IN=4;
	public static final int MAP_WIDGET_ZOOM_OUT=5;

	public static final int MAP_WIDGET_COMPASS=6; 
	public static final int MAP_WIDGET_SCALE_TEXT=8;
	public static final int  MAP_WIDGET_SCALE_ICON=9;
	public static final int MAP_WIDGET_VERSION_TEXT=10;     
    public static final int MAP_WIDGET_DRAWMAP_DEBUG=11;
    public static final int MAP_WIDGET_CONVERT_PARCEL_SHOW=12;
    public static final int MAP_WIDGET_DRAW_ROADS=13; 
	public static final int MAP_WIDGET_DRAW_BACKAREA=14; 
	public static final int MAP_WIDGET_DRAW_FLOOR=15; 
	public static final int MAP_WIDGET_DRAW_RTIC=16; 
	public static final int MAP_WIDGET_DRAW_BKGLINE = 17;
    
    /**
     * Set only by the KMap constructor, so it holds the most recently built map-bound view;
     * onDestroy clears it only while it still points at that same instance.
     */
    public static KMapWidgetView mapWidgetView=null;
    /**
     * Tilt values the compass click switches between: a 2D map goes to 90 and a 3D map returns to
     * 0.
     */
    public static final int MAP_3D_TITL_DEFA =90;
	public static final int MAP_2D_TITL_DEFA =0;
	private final static int MAP_ZOOM_DEFA = 16;

	private ImageView logoImageView;
	private ImageView zoomInButton;
	private ImageView zoomOutButton;	
	private ImageView compassButton;	
	private TextView m_scaleText;
	private ImageView m_scaleIcon;
	

	private LayoutParams logoImageLayoutParams;
	private LayoutParams upTypeLayoutParams;
	private LayoutParams locationLayoutParams;		
	private LayoutParams zoomInLayoutParams;
	private LayoutParams zoomOutLayoutParams;
	private LayoutParams compassLayoutParams;	
	private LayoutParams scaleLayoutParams;
	private LayoutParams logoTextLayoutParams;

	/**
	 * Read by setMyLocationStyle; while it is null, a style message creates no marker or circle.
	 */
	public MyLocationStyle m_location_style= null;
	/**
	 * Message codes handled by mHandler; arg1 carries the on/off flag for SET_LOCATION_ENABLE_MSG
	 * and the new type for SET_LOCATION_TYPE_MSG.
	 */
	public static final int USER_MOVE_MAP_MSG = 2000;
	public static final int SET_LOCATION_TYPE_MSG = 2002;
	public static final int SET_LOCATION_STYLE_MSG = 2003;
	public static final int SET_LOCATION_ENABLE_MSG = 2004;
	public static final int SET_LOCATION_CHANGED_MSG = 2005;
	/**
	 * Created together with m_location_circle only by setMyLocationStyle, so both stay null until
	 * a style message arrives while location display is on.
	 */
	private KMarker m_location_marker;
	private KCircle m_location_circle;
	private boolean m_my_location_is_displayed = false;
	/**
	 * Compared against KMap.LOCATION_TYPE_LOCATE and LOCATION_TYPE_MAP_ROTATE to pick the marker
	 * orientation and how the camera follows a new fix.
	 */
	int m_location_type;
	/**
	 * Lets the first location fix recenter the camera even in LOCATE mode; moveMapCenterToLocation
	 * clears it on its first pass that gets past the LOCATE check.
	 */
	boolean m_bNeedLocaleOnce = true;
	/**
	 * Static and rewritten by every initView as 2 dp in pixels, so all instances share the value
	 * from the latest construction.
	 */
	private static int DEFAULT_MARGIN_X = 0; 
	/**
	 * Cache of the named scale levels, filled from MapCore on the first updateScaleText that finds
	 * it empty.
	 */
	private Vector<NE_ScaleProp> sceleProp;
	private KUiSettings settings;
    
    private Context context;
    private int logoPos;
    private int zoomPos;
    /**
     * DPI divided by 320: at 480 dpi the icons are drawn at 1.5 times their asset size, at 160 dpi
     * at half size.
     */
    private static float DPIRATIO  ;

    /**
     * Every constructor funnels into initView; only the KMap one assigns map, and without it
     * updateWidget returns at once and the listeners skip their map calls.
     */
    private KMapWidgetView(Context context, AttributeSet attrs,int defStyle){
    	super(context, attrs, defStyle);
    	initView(context);
    }

    public KMapWidgetView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public KMapWidgetView(Context context){
    	 super(context);
         initView(context);
    }
    
    /**
     * map must be set before initView, because initView ends in setMyLocationType, which calls
     * updateWidget and reads the camera.
     */
    public KMapWidgetView(Context context,KMap map){
   	 	super(context);
   	 	this.map=map;
   	 	mapWidgetView=this;
        initView(context);
    }
  
    private KMap map;
    /**
     * Built with the thread that constructs the view, so messages are handled on that thread's
     * Looper; returning false lets the plain Handler's own handleMessage run afterward, which does
     * nothing here.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean  handleMessage(Message msg) {
			if( msg.what==SET_LOCATION_ENABLE_MSG ) {
				// Only arg1 == 1 turns location display on; any other value turns it off.
				if ( msg.arg1 == 1)
				setMyLocationEnabled(true);
				else
				setMyLocationEnabled(false);
			}
			else if( msg.what==USER_MOVE_MAP_MSG ) {
				// A user drag drops any follow or rotate mode back to LOCATE, so later fixes still
				// move the marker but stop moving the camera once the first recentering has
				// happened.
				setMyLocationType(KMap.LOCATION_TYPE_LOCATE);
			}
			else if( msg.what== SET_LOCATION_TYPE_MSG){
				setMyLocationType(msg.arg1);
			}
			else if( msg.what == SET_LOCATION_STYLE_MSG ) {	
				// A style sent while display is off is dropped and not kept; enabling display
				// later only shows whatever marker and circle already exist.
				if( m_my_location_is_displayed == true )
				{
				setMyLocationStyle();
				}
			}
			else if( msg.what == SET_LOCATION_CHANGED_MSG ) {	
				// The marker is moved first, then the camera decides whether to follow the same
				// fix.
				updateLocationMakerPosition();
				moveMapCenterToLocation();
			}
			return false;
		}
	});
    
    /**
     * Places the marker and circle at the map's current location. In MAP_ROTATE mode the camera
     * itself turns to the bearing, so the marker stays upright with angle 0. In other modes the
     * marker lies flat and turns instead, e.g. bearing 90 rotates it 90 while the map stays
     * north-up.
     */
    private void updateLocationMakerPosition()
    {
    	
    	Location loc = map.getMyLocation();
    	KLatLng pos = new KLatLng(loc.getLatitude(), loc.getLongitude());
		if(m_location_marker != null)
		{
    		m_location_marker.setPosition( pos );

			if( m_location_type == KMap.LOCATION_TYPE_MAP_ROTATE )
			{
				m_location_marker.setFlat(false);
				m_location_marker.setRotateAngle(0.F);
			}
			else
			{
				m_location_marker.setFlat(true);
				m_location_marker.setRotateAngle(loc.getBearing());
			}
		}
		if(m_location_circle!=null)
		{
			m_location_circle.setCenter(pos);
		}
    }
    
    /**
     * Removes any existing marker and circle before adding new ones, so repeated style messages
     * never leave duplicates on the map.
     */
    private void setMyLocationStyle()
    {
    	if(m_location_style==null){
    		return;
    	}
		if (m_location_marker!=null)  {
			m_location_marker.remove();
			m_location_marker= null;
		}
		if( m_location_circle!=null ){
			m_location_circle.remove();
			m_location_circle = null;
		}
			
		// The circle starts at (0,0) with a fixed 200 radius; its center is moved to the real
		// position only by the next location-change message.
		m_location_circle = map.addCircle(new KCircleOptions().fillColor(m_location_style.getRadiusFillColor()).
					strokeColor(m_location_style.getStrokeColor()).strokeWidth(m_location_style.getStrokeWidth()).
					center(new KLatLng(0,0)).zIndex(0.f).visible(true).zIndex(0.f).radius(200));
		
		// The marker also starts at (0,0) and shows a single icon from the style with period 0;
		// updateLocationMakerPosition later sets its position, flatness and angle.
		KMarkerOptions markerOptions = new KMarkerOptions();
		markerOptions.anchor(m_location_style.getAnchorU(),m_location_style.getAnchorV());
		markerOptions.draggable(false);
		ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
		icons.add(m_location_style.getMyLocationIcon());
		markerOptions.icons(icons);
		markerOptions.period(0);
		markerOptions.perspective(true);
		markerOptions.setFlat(true);
		markerOptions.setGps(true);
		markerOptions.visible(true);
		markerOptions.zIndex(0.f);
		markerOptions.position(new KLatLng(0,0));
		markerOptions.anchor(0.5f,0.5f);
		this.m_location_marker = map.addMarker(markerOptions);
    }

    private void setMyLocationEnabled(boolean enable)
    {
    	// Only toggles visibility of objects that already exist; creating them is left to
    	// SET_LOCATION_STYLE_MSG.
    	this.m_my_location_is_displayed = enable;

		if(m_my_location_is_displayed) {
			if(m_location_marker != null)
				m_location_marker.setVisible(true);
			if(m_location_circle != null)
				m_location_circle.setVisible(true);
		}
		else {
			if(m_location_marker != null)
				m_location_marker.setVisible(false);
			if(m_location_circle != null)
				m_location_circle.setVisible(false);
		}

		updateWidget();
    }
    
    public boolean isMyLocationEnabled()
    {
    	return m_my_location_is_displayed;
    }
 
   /* 类型（0：不定位 1：地位不动 2：地图跟随 3：地图旋转）*/
    private void setMyLocationType(int type)
    {
     	// The stored type is consulted only on the next location change; switching it here neither
     	// moves the camera nor re-rotates the marker.
     	this.m_location_type = type;
		updateWidget();
    }
    
    /**
     * Opens the asset through the context held by GlobalSettings, not this view's context, and
     * returns null when the open throws IOException.
     */
    Bitmap LoadBitmapFromAsset(String assetPath){
    	Bitmap _bitmap=null;
    	InputStream is_bitmap=null;
	    try {
	    	is_bitmap = GlobalSettings.getInstance().getContext().getAssets().open(assetPath);
	    	if(is_bitmap!=null)
	    	_bitmap=BitmapFactory.decodeStream(is_bitmap);
	    	is_bitmap.close();
	    	return _bitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
    }

	/**
	 * Scales src to exactly dest_w by dest_h, with independent x and y factors: a 100x40 source
	 * with a 150x60 target gives 1.5 on each axis. The true flag asks for filtered, smoother
	 * scaling.
	 */
	Bitmap ResizeBitmap(Bitmap src,int dest_w,int dest_h){
		int width = src.getWidth();
		int height = src.getHeight();
		float scaleWidth = ((float) dest_w) / width;
		float scaleHeight = ((float) dest_h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(src, 0, 0, width, height,matrix, true);
	}
	/**
	 * Descriptor fields are initialized after super() returns but before the constructor body, so
	 * they exist when initView resizes them.
	 */
	BitmapDescriptor logoDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/logo.png");
	Bitmap logoBitmap=null;

	BitmapDescriptor scaleDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/scale.png");

	BitmapDescriptor zoomoutDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/zoom_out_icon.png");
	Bitmap zoomoutBitmap=null;

	BitmapDescriptor zoominDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/zoom_in_icon.png");
	Bitmap zoominBitmap=null;

	BitmapDescriptor comDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/map_compass.png");
	Bitmap comBitmap=null;

	BitmapDescriptor zoominPressedDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/zoom_in_pressed_icon.png");
	Bitmap zoominPressedbitmap=null;

	BitmapDescriptor zoomoutPressedDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/zoom_out_pressed_icon.png");
	Bitmap zoomoutPressedBitmap=null;

	BitmapDescriptor zoominDisabledDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/zoom_in_disabled_icon.png");
	Bitmap zoominDisabledBitmap=null;

	BitmapDescriptor zoomoutDisabledDescriptor=BitmapDescriptorFactory.fromAsset("obnofen/mapres/zoom_out_disabled_icon.png");
	Bitmap zoomoutDisabledBitmap=null;

    /**
     * With a null context this returns before any child view or settings object exists, so the
     * public setters that use those views cannot be used.
     */
    private void initView(Context context) {
    	this.context=context;
        if (context == null)
        	return;

		DEFAULT_MARGIN_X = WindowsTool.dip2px(context,2);

		// E.g. getDPI() of 480 gives 1.5; a 100x40 logo then becomes 150x60.
		DPIRATIO =KMapInitializer.getInstance().getDPI() / 320.0f;


		Bitmap icon= LoadBitmapFromAsset("obnofen/mapres/1.png");
		float size_new=(icon.getWidth())*KMapInitializer.getInstance().getDPI() / 150.0f / 2 ;
        int i_size_new=(int)size_new;

		// Each control bitmap is resized by DPIRATIO and cast to int, which truncates: 45 px at
		// 1.5 becomes 67, not 68. The scale bitmap is not resized here because updateScaleIcon
		// stretches it with a matrix.
		logoBitmap=ResizeBitmap(logoDescriptor.getBitmap(),(int)(DPIRATIO*logoDescriptor.getWidth()),(int)(DPIRATIO*logoDescriptor.getHeight()));

		zoomoutBitmap=ResizeBitmap(zoomoutDescriptor.getBitmap(),(int)(DPIRATIO*zoomoutDescriptor.getWidth()),(int)(DPIRATIO*zoomoutDescriptor.getHeight()));

		zoominBitmap=ResizeBitmap(zoominDescriptor.getBitmap(),(int)(DPIRATIO*zoominDescriptor.getWidth()),(int)(DPIRATIO*zoominDescriptor.getHeight()));

		comBitmap=ResizeBitmap(comDescriptor.getBitmap(),(int)(DPIRATIO*comDescriptor.getWidth()),(int)(DPIRATIO*comDescriptor.getHeight()));

		zoominPressedbitmap=ResizeBitmap(zoominPressedDescriptor.getBitmap(),(int)(DPIRATIO*zoominPressedDescriptor.getWidth()),(int)(DPIRATIO*zoominPressedDescriptor.getHeight()));
		zoomoutPressedBitmap=ResizeBitmap(zoomoutPressedDescriptor.getBitmap(),(int)(DPIRATIO*zoomoutPressedDescriptor.getWidth()),(int)(DPIRATIO*zoomoutPressedDescriptor.getHeight()));

		zoominDisabledBitmap=ResizeBitmap(zoominDisabledDescriptor.getBitmap(),(int)(DPIRATIO*zoominDisabledDescriptor.getWidth()),(int)(DPIRATIO*zoominDisabledDescriptor.getHeight()));
		zoomoutDisabledBitmap=ResizeBitmap(zoomoutDisabledDescriptor.getBitmap(),(int)(DPIRATIO*zoomoutDisabledDescriptor.getWidth()),(int)(DPIRATIO*zoomoutDisabledDescriptor.getHeight()));

		// The settings object gets a back-reference to this view.
		settings = new KUiSettings();
		settings.setOperationView(this);

		// logoPos starts at 1 and zoomPos at 4, matching the layout built in initdefView;
		// setLogoPos(1) and setzoomPos(4) therefore return early without touching the rules.
		logoPos=MAP_WIDGET_LOGO_TEXT;
		zoomPos=MAP_WIDGET_ZOOM_IN;
		m_location_type=KMap.LOCATION_TYPE_LOCATE;
		m_bNeedLocaleOnce=true;

        // The overlay fills its parent, so alignments to parent edges refer to the whole map area.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        // Views must exist before initListener attaches to them. The setMyLocationType call then
        // refreshes the widgets a second time.
        initdefView();
        initListener();
		setMyLocationType(KMap.LOCATION_TYPE_LOCATE);
    }
    /**
     * Order matters: the logo is added first because the scale icon, scale text and zoom-out
     * button are placed ABOVE its id, and zoom-in is placed relative to zoom-out's id.
     */
    private void initdefView() {
		try {

			logoImageView = new ImageView(context);
			logoImageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			logoImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			logoImageLayoutParams.setMargins(DEFAULT_MARGIN_X, 0, 0,
					DEFAULT_MARGIN_X);

			logoImageView.setLayoutParams(logoImageLayoutParams);
			logoImageView.setImageBitmap(logoBitmap);
			logoImageView.setId(MAP_WIDGET_LOGO_ICON);
			addView(logoImageView);


			// The scale icon and scale text share the same rules and margins, so the text sits
			// over the bar at the bottom left; MATRIX scale type lets updateScaleIcon's matrix
			// resize the bar.
			m_scaleIcon = new ImageView(context);
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(DEFAULT_MARGIN_X, 0, 0,
					DEFAULT_MARGIN_X);
			params.addRule(RelativeLayout.ABOVE, MAP_WIDGET_LOGO_ICON);
			m_scaleIcon.setLayoutParams(params);
			m_scaleIcon.setScaleType(ImageView.ScaleType.MATRIX);
			m_scaleIcon.setImageBitmap(scaleDescriptor.getBitmap());
			m_scaleIcon.setId(MAP_WIDGET_SCALE_ICON);
			addView(m_scaleIcon);


			m_scaleText = new TextView(context);

			scaleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			scaleLayoutParams.setMargins(DEFAULT_MARGIN_X, 0, 0,
					DEFAULT_MARGIN_X);
			scaleLayoutParams.addRule(RelativeLayout.ABOVE, MAP_WIDGET_LOGO_ICON);
			m_scaleText.setLayoutParams(scaleLayoutParams);
			// Initial text, kept until updateScaleText finds a name for the current level.
			m_scaleText.setText("50m");
			m_scaleText.setGravity(Gravity.CENTER);

			m_scaleText.setTextColor(Color.BLACK);
			// setTextSize with a float uses sp units: 12 sp up to 320 dpi and 14 sp above it.
			if(KMapInitializer.getInstance().getDPI()<= 320.f ){
				m_scaleText.setTextSize(12.0f);
			}else{
				m_scaleText.setTextSize(14.0f);
			}

			m_scaleText.setId(MAP_WIDGET_SCALE_TEXT);
           addView(m_scaleText);

			zoomOutButton = new ImageView(context);
			zoomOutLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Zoom-out sits at the right edge above the logo row, with a right margin only;
			// zoom-in is stacked directly above it and shares its left edge.
			zoomOutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			zoomOutLayoutParams.addRule(RelativeLayout.ABOVE, MAP_WIDGET_LOGO_ICON);
			zoomOutLayoutParams.setMargins(0, 0, DEFAULT_MARGIN_X, 0);

			zoomOutButton.setLayoutParams(zoomOutLayoutParams);
			zoomOutButton.setImageBitmap(zoomoutBitmap);

			zoomOutButton.setId(MAP_WIDGET_ZOOM_OUT);
			zoomOutButton.setClickable(true);
			addView(zoomOutButton);

			zoomInButton = new ImageView(context);
			zoomInLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			zoomInLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, MAP_WIDGET_ZOOM_OUT);
			zoomInLayoutParams.addRule(RelativeLayout.ABOVE, MAP_WIDGET_ZOOM_OUT);
			zoomInLayoutParams.bottomMargin=0;

			zoomInButton.setLayoutParams(zoomInLayoutParams);
			zoomInButton.setImageBitmap(zoominBitmap);

			zoomInButton.setId(MAP_WIDGET_ZOOM_IN);
			zoomInButton.setClickable(true);
			addView(zoomInButton);

			// The compass has no id and no rule referencing it; MATRIX scale type lets
			// updateCompass rotate its image.
			compassButton = new ImageView(context);
			compassLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			compassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			compassLayoutParams.setMargins(DEFAULT_MARGIN_X, DEFAULT_MARGIN_X, 0, 0);

			compassButton.setLayoutParams(compassLayoutParams);
			compassButton.setImageBitmap(comBitmap);

			compassButton.setScaleType(ImageView.ScaleType.MATRIX);
			addView(compassButton);
            // First refresh, which sets the scale, compass and zoom images before any camera move.
            updateWidget();


		} catch (Exception e) {

			e.printStackTrace();
		}

		
	}
    

    /**
     * Recenters the camera on the current fix. In LOCATE mode only the first fix does this; other
     * modes recenter on every fix. Location accuracy is in meters, so a fix worse than 500 m is
     * ignored. Because the flag is cleared first, a LOCATE-mode view whose first fix has accuracy
     * 800 never recenters on later, better fixes.
     */
    private void moveMapCenterToLocation()
    {
    	if( m_location_type == KMap.LOCATION_TYPE_LOCATE && m_bNeedLocaleOnce==false ){
    		return;
    	}
    	
    	m_bNeedLocaleOnce=false;
    	
     	Location loc = map.getMyLocation();
    	
    	if(loc.getAccuracy()< 500)
    	{
			KCameraPosition c = map.getCameraPosition();
			c.target.longitude = loc.getLongitude();
			c.target.latitude = loc.getLatitude();
			// MAP_ROTATE keeps zoom and tilt and turns the camera to the bearing; other modes only
			// pan.
			if( m_location_type == KMap.LOCATION_TYPE_MAP_ROTATE )
				map.animateCamera(KCameraUpdateFactory.
					newCameraPosition(new KCameraPosition( c.target, c.zoom, c.tilt, loc.getBearing() ) ));
			else
				map.animateCamera(KCameraUpdateFactory.changeLatLng(c.target));
		}		
    }


    /**
     * The compass resets bearing to 0 whichever way it toggles tilt. The zoom buttons use touch
     * listeners that return true, so they consume every event. Android does not call a touch
     * listener on a disabled view, which is how updateZoom's setEnabled(false) blocks further
     * zooming.
     */
    private void initListener() {
    	
		compassButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (map == null)
					return;
				KCameraPosition c = map.getCameraPosition();
	   			if(map.is2DMode()){
	   				map.animateCamera(KCameraUpdateFactory.newCameraPosition(new KCameraPosition(c.target, c.zoom,MAP_3D_TITL_DEFA,0)));
	   			}
	   			else{
					map.animateCamera(KCameraUpdateFactory.newCameraPosition(new KCameraPosition(c.target, c.zoom,MAP_2D_TITL_DEFA,0)));
	   			}
			}
		});
		
		zoomInButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				// The pressed image shows while the finger is down; the zoom step fires on
				// release.
				case MotionEvent.ACTION_DOWN:
					zoomInButton.setImageBitmap(zoominPressedbitmap);
					break;
				case MotionEvent.ACTION_UP:
					zoomInButton.setImageBitmap(zoominBitmap);
					if (map != null)
						map.animateCamera(KCameraUpdateFactory.zoomIn());
				default:
					break;
				}
				return true;
			}
		});
		
		zoomOutButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					zoomOutButton.setImageBitmap(zoomoutPressedBitmap);
					break;
				case MotionEvent.ACTION_UP:
					zoomOutButton.setImageBitmap(zoomoutBitmap);
					if (map != null)
						map.animateCamera(KCameraUpdateFactory.zoomOut());
				default:
					break;
				}
				return true;
			}
		});
		

	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public int getZoomPos(){
		return zoomPos;
	}
	
	public int getLogoPos(){
		return logoPos;
	}
	
	
	/**
	 * 0 centers the logo, 1 aligns it left and 2 aligns it right, each time removing the other
	 * horizontal rules. ALIGN_PARENT_BOTTOM from initdefView is kept throughout. Other values
	 * leave logoPos and the rules unchanged. removeRule needs API 17, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public void setLogoPos(int pos) {
        if (pos == logoPos)
        	return;
        switch (pos) {
		case 0:
			logoPos=pos;
			logoImageLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoImageLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logoImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			logoImageView.setLayoutParams(logoImageLayoutParams);
			break;
		case 1:
			logoPos=pos;
			logoImageLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
			logoImageLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logoImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoImageView.setLayoutParams(logoImageLayoutParams);
			break;
		case 2:
			logoPos=pos;
			logoImageLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
			logoImageLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			logoImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logoImageView.setLayoutParams(logoImageLayoutParams); 
			break;
		default:
			break;
	   }
		requestLayout();
	}
	
	
	/**
	 * The compass and scale report the enabled flag that the setters below keep in step with
	 * visibility. The zoom buttons report visibility, as updateZoom also sets their enabled flag.
	 */
	public boolean isCompassEnabled(){
		return compassButton.isEnabled();
	}
	
	public boolean isScaleControlEnable(){
		return m_scaleText.isEnabled();
	}
	public boolean isZoomControlEnable(){
		return zoomInButton.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps each view's space, so views anchored to it, like the zoom
	 * pair, keep their positions.
	 */
	public void setCompassEnabled(boolean enable){
		compassButton.setEnabled(enable);
		if (enable) {
			compassButton.setVisibility(View.VISIBLE);
		}else{
			compassButton.setVisibility(View.INVISIBLE);
		}
	}
	public void setScaleControlsEnabled(boolean enabled){
		m_scaleText.setEnabled(enabled);
        m_scaleIcon.setEnabled(enabled);
		if (enabled) {
            m_scaleText.setVisibility(View.VISIBLE);
			m_scaleIcon.setVisibility(View.VISIBLE);
		}else{
            m_scaleText.setVisibility(View.INVISIBLE);
			m_scaleIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Enabling sets both buttons enabled even at a zoom limit; updateZoom disables the limited one
	 * again on the next updateWidget.
	 */
	public void setZoomControlEnable(boolean enabled){
		zoomInButton.setEnabled(enabled);
		zoomOutButton.setEnabled(enabled);
		if (enabled) {
			zoomInButton.setVisibility(View.VISIBLE);
			zoomOutButton.setVisibility(View.VISIBLE);
		}else{
			zoomInButton.setVisibility(View.INVISIBLE);
			zoomOutButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A hidden logo still holds its space, so the scale and zoom rows stay above it.
	 */
	public void setLogoEnable(boolean enabled){
		logoImageView.setEnabled(enabled);
		if(enabled){
			logoImageView.setVisibility(View.VISIBLE);
		}else{
			logoImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 3 centers zoom-out in the parent, and 4 puts it back above the logo; zoom-in follows because
	 * it is anchored to zoom-out. Other values leave zoomPos unchanged.
	 */
	@SuppressLint("NewApi")
	public void setzoomPos(int pos) {
        if (pos == zoomPos)
        	return;
        switch (pos) {
		case 3:
			zoomPos=pos;
			zoomOutLayoutParams.removeRule(RelativeLayout.ABOVE);
			zoomOutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			break;
		case KMapWidgetView.MAP_WIDGET_ZOOM_IN:
			zoomOutLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
			zoomOutLayoutParams.addRule(RelativeLayout.ABOVE, MAP_WIDGET_LOGO_ICON);
			zoomPos=pos;
			break;
		default:
			break;
		}
		requestLayout();
	}
	
	/**
	 * Returns null for keys without a case, e.g. MAP_WIDGET_SCALE_ICON (9) and
	 * MAP_WIDGET_LOGO_TEXT (1).
	 */
	public View getViewByType(int which){
		View view=null;
		switch (which) {
		case KMapWidgetView.MAP_WIDGET_LOGO_ICON:
			view=logoImageView;
			break;
		case KMapWidgetView.MAP_WIDGET_ZOOM_IN:
			view=zoomInButton;
			break;
		case KMapWidgetView.MAP_WIDGET_ZOOM_OUT:
			view=zoomOutButton;
			break;
		case KMapWidgetView.MAP_WIDGET_COMPASS:
			view=compassButton;
			break;
		
		case KMapWidgetView.MAP_WIDGET_SCALE_TEXT:
			view=m_scaleText;
			break;
		
		default:
			break;
		}
		return view;
	}

    /**
     * Stretches the scale bar to a round length in meters. Example: zoom 16.7 truncates to 16,
     * giving index 3 and a 100 m ruler. At 2 m per pixel that is 50 px, so a 100 px bitmap is
     * scaled by 0.5 in x. The pivot x of 0 keeps the left end fixed, and the y pivot has no effect
     * because y scale is 1. Only zoom values from 3 up to below 20 land inside the 17-entry table.
     */
    private void updateScaleIcon() {

		float orgin_w = m_scaleIcon.getDrawable().getBounds().width();
		float rate = MapCore.GetScalePerPixel();


		float scales[] = { 10.f, 25.f, 50.f, 100.f, 200.f, 500.f, 1000.f, 2000.f, 5000.f,
				10000.f, 20000.f, 30000.f, 50000.f, 100000.f, 200000.f, 500000.f,	1000000.f };

		KCameraPosition c = map.getCameraPosition();
		int index = 19 - (int) c.zoom;
		
		float rule_len = scales[index]; // ruler length in meters
		float change_w = rule_len / rate;

		Matrix matrix = new Matrix();

		matrix.postScale(change_w / orgin_w, 1.f, 0.f,
               m_scaleIcon.getDrawable().getBounds().height() * 2);

		m_scaleIcon.setImageMatrix(matrix); 
	}
	
	/**
	 * Rotates the needle by 360 minus the bearing about the image center, e.g. bearing 30 gives
	 * 330, so the needle turns against the map's rotation.
	 */
	protected void updateCompass(){
		KCameraPosition c = map.getCameraPosition();
		Matrix matrix = new Matrix();
		matrix.postRotate(360.f - c.bearing, compassButton.getDrawable().getBounds().width()/2, compassButton.getDrawable().getBounds().height()/2);
		compassButton.setImageMatrix(matrix);
	}
	
	private void updateLocation(){
	}
	
	
		/**
		 * Truncates MapCore's float scale level and indexes the cached mapping at 19 minus it:
		 * level 16 reads entry 3. An index outside the mapping leaves the previous text on screen,
		 * so "unknown" is never displayed.
		 */
		private  void updateScaleText(){



		KFloat fLevel=new KFloat(0);
		MapCore.GetMapScaleLevel(fLevel);
		int curScale=(int)fLevel.FloatVal();

		String strScale="unknown";


		if( sceleProp==null )
			sceleProp=new Vector<NE_ScaleProp>();

		if( sceleProp.isEmpty()==true )
			MapCore.GetMapScaleLevelMapping(sceleProp);
		
			int realScale=19-curScale;  

		if( realScale>=0 &&realScale<sceleProp.size() )
		{
			strScale=	sceleProp.get(realScale).m_scale_Name;
			m_scaleText.setText(strScale);
		}

	}

	public void updateWidget() {
		// A view built without a map, e.g. inflated from a layout, has no camera to follow.
		if (map == null)
			return;
		updateScaleIcon();
		updateScaleText();
		updateCompass();
		updateZoom();
	}

	/**
	 * Zoom-in is disabled only when the camera zoom equals MapCore's maximum, and zoom-out only
	 * when it equals the minimum. The early return skips re-enabling zoom-out; the disabled images
	 * show the state, and the disabled flag also stops the touch listener.
	 */
	void updateZoom(){
		KCameraPosition c = map.getCameraPosition();
		Log.i("updateZoom","updateZoom:" +c.zoom);
		int maxScale=MapCore.GetMaxScale();
        Log.i("updateZoom","updateZoom:maxScale:" +maxScale);
		// Exact comparison, so a fractional zoom just below the maximum keeps zoom-in enabled.
		if (c.zoom == maxScale) {
			zoomInButton.setImageBitmap(zoominDisabledBitmap);
			zoomInButton.setEnabled(false);
		} else {
			zoomInButton.setImageBitmap(zoominBitmap);
			zoomInButton.setEnabled(true);
		}
		
		int minScale=MapCore.GetMinScale();
		Log.i("updateZoom", "updateZoom:minScale:" + minScale);
		if (c.zoom == minScale) {
			zoomOutButton.setImageBitmap(zoomoutDisabledBitmap);
			zoomOutButton.setEnabled(false);
			return;
		}
		zoomOutButton.setImageBitmap(zoomoutBitmap);
		zoomOutButton.setEnabled(true);
	}

	/**
	 * The KUiSettings created in initView, which holds a reference back to this view.
	 */
	public KUiSettings getSettings() {
		return settings;
	}

	/**
	 * The null checks make a second call harmless. The image views still hold the recycled
	 * bitmaps, and Android throws when a recycled bitmap is drawn, so call this only once the view
	 * will no longer draw.
	 */
	public void onDestroy(){
		if(mapWidgetView==this){
			mapWidgetView=null;
		}
		if(m_location_marker!=null){
			m_location_marker.remove();
			m_location_marker=null;
		}

		if(logoDescriptor!=null){
			logoDescriptor.recycle();
			logoDescriptor=null;
		}
		if(logoBitmap!=null){
			logoBitmap.recycle();
			logoBitmap=null;
		}

		if(scaleDescriptor!=null){
			scaleDescriptor.recycle();
			scaleDescriptor=null;
		}

		if(zoomoutDescriptor!=null){
			zoomoutDescriptor.recycle();
			zoomoutDescriptor=null;
		}
		if(zoomoutBitmap!=null){
			zoomoutBitmap.recycle();
			zoomoutBitmap=null;
		}

		if(zoominDescriptor!=null){
			zoominDescriptor.recycle();
			zoominDescriptor=null;
		}
		if(zoominBitmap!=null){
			zoominBitmap.recycle();
			zoominBitmap=null;
		}

		if(comDescriptor!=null){
			comDescriptor.recycle();
			comDescriptor=null;
		}
		if(comBitmap!=null){
			comBitmap.recycle();
			comBitmap=null;
		}

		if(zoominPressedDescriptor!=null){
			zoominPressedDescriptor.recycle();
			zoominPressedDescriptor=null;
		}
		if(zoominPressedbitmap!=null){
			zoominPressedbitmap.recycle();
			zoominPressedbitmap=null;
		}

		if(zoomoutPressedDescriptor!=null){
			zoomoutPressedDescriptor.recycle();
			zoomoutPressedDescriptor=null;
		}
		if(zoomoutPressedBitmap!=null){
			zoomoutPressedBitmap.recycle();
			zoomoutPressedBitmap=null;
		}

		if(zoominDisabledDescriptor!=null){
			zoominDisabledDescriptor.recycle();
			zoominDisabledDescriptor=null;
		}
		if(zoominDisabledBitmap!=null){
			zoominDisabledBitmap.recycle();
			zoominDisabledBitmap=null;
		}
		if(zoomoutDisabledDescriptor!=null){
			zoomoutDisabledDescriptor.recycle();
			zoomoutDisabledDescriptor=null;
		}
		if(zoomoutDisabledBitmap!=null){
			zoomoutDisabledBitmap.recycle();
			zoomoutDisabledBitmap=null;
		}

	}
	   
}
