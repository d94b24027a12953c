/*
 * Tracks one route's vehicle on a Google map. Once the map is ready and a route is known, it draws
 * the route's history as a polyline and then polls the current location once a second. Each poll
 * moves a car marker, adds a trail segment and redraws a pulsing ground overlay. The route comes
 * from the deviceId extra, from the user model for roles outside 1–3, or from a spinner filled
 * with the cached or fetched route list. The callbacks share selectedRouteId, the fromDate–toDate
 * window, the polylines, the marker and isRunning, which decides whether polling re-arms.
 */
package com.belvinor.school;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.RouteSpinnerAdapter;
import com.belvinor.school.model.LocationModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PositionModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.RadialAnimation;
import com.belvinor.school.util.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map, network, click and date/time listener, so every callback reads and
 * writes the fields below.
 */
public class TrackingMapsActivity extends AppCompatActivity implements
		OnMapReadyCallback, ResponseListener<String>, View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Stays null until onMapReady. Both location branches of onReqSuccess dereference it.
	 */
	private GoogleMap mMap;

	/**
	 * Holds the history polyline and every per-fix trail segment. It is created lazily, and the
	 * history branch removes and clears all of its lines.
	 */
	private ArrayList<Polyline> polylines;
	/**
	 * The vehicle marker. When it is null, the next current-location fix creates it and recentres
	 * the camera. A route change removes it and sets it back to null.
	 */
	private Marker oldCurrentLocationMarker;


	private Handler handler;
	/**
	 * Decides whether onDateSet and onTimeSet write into fromDate or toDate.
	 */
	private boolean isSelectedFrom;

	private RouteSpinnerAdapter arrayAdapter;
	/**
	 * The route id as text. It is filled from the intent, the user model or the spinner, and is
	 * concatenated into every location request.
	 */
	private String selectedRouteId =null;
	private GroundOverlay groundOverlay;
	/**
	 * One current-location request. The response and error handlers and onResume re-post it to
	 * form the polling chain.
	 */
	private Runnable runable;
	private Calendar fromDate, toDate;
	private RadialAnimation groundAnimation;
	/**
	 * True from onCreate and onResume, false from onPause. Responses that arrive while it is false
	 * do not schedule another poll.
	 */
	private boolean isRunning = false;
	/**
	 * Set when the map became ready with no route, so the first spinner selection sends the
	 * current-location request that onMapReady skipped.
	 */
	private boolean loadedMapCallAtSelection =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpstrack_device);
		getSupportActionBar().setTitle("Transport");
		isRunning = true;
		handler = new Handler();
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		findViewById(R.id.setting).setOnClickListener(this);
		// The default window runs from 00:01 today to the moment of creation. For example, opening
		// the screen at 14:30 gives 00:01–14:30 of the same day.
		if (fromDate == null) {
			fromDate = Calendar.getInstance();
			fromDate.set(Calendar.HOUR_OF_DAY, 0);
			fromDate.set(Calendar.MINUTE, 1);
		}
		if (toDate == null) {
			toDate = Calendar.getInstance();
		}
		// -1 means the extra is absent. An id of 7 becomes the route id "7".
		int id = getIntent().getIntExtra("deviceId", -1);
		if(id != -1) {
			this.selectedRouteId = ""+ id;
		}
		updateViewData();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(false);
		}
		// The runnable reads selectedRouteId, fromDate and toDate each time it runs, so a new
		// selection or date applies from the next poll.
		runable = new Runnable() {
			@Override
			public void run() {
				VolleyManager.makeGetServerRequest(CommunicationConstants.CURRENT_LOCATION_KEY,
						RequestDataManager.getAppendedUrlData("/API/ERP/AppCurrentLocation?",
								RequestDataManager.getCurrentLocationMap("" + selectedRouteId, fromDate, toDate)),
						TrackingMapsActivity.this, false, TrackingMapsActivity.this, new HashMap<String, String>());
			}
		};
		int roleId = ModelManager.getInstance().getUserModel().getUserRoleId();
		// Roles other than 1, 2 and 3 are bound to their own route and get no route picker
		if(roleId != 1 && roleId != 2 && roleId != 3) {
			findViewById(R.id.spinnerDevice).setVisibility(View.GONE);
			// This runs after the deviceId check, so for these roles the user model's route
			// replaces any id passed in the intent.
			selectedRouteId = ""+ModelManager.getInstance().getUserModel().getRouteId();
		}
		else {
			findViewById(R.id.spinnerDevice).setVisibility(View.VISIBLE);
			// The route list is cached in ModelManager. If it is missing, it is fetched, and
			// setUpDevices runs from onReqSuccess when the list arrives.
			if(ModelManager.getInstance().getRouteModel() == null) {
				VolleyManager.makeGetServerRequest(CommunicationConstants.GET_ROUTE_LIST_KEY, "/API/ERP/AppRouteList?", this, false, this, RequestDataManager.getDefaultHeaders(this));
			}else {
				setUpDevices();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// With a known route, both the history (GET_LOCATION_DATE_KEY) and the current location
		// (CURRENT_LOCATION_KEY) are requested.
		if(Utility.isNotNULL(selectedRouteId)) {
			VolleyManager.makeGetServerRequest(CommunicationConstants.GET_LOCATION_DATE_KEY,
					RequestDataManager.getAppendedUrlData("/API/ERP/AppLocationData?",
							RequestDataManager.getCurrentLocationMap("" + selectedRouteId, fromDate, toDate)),
					TrackingMapsActivity.this, true, TrackingMapsActivity.this, RequestDataManager.getDefaultHeaders(this));
			VolleyManager.makeGetServerRequest(CommunicationConstants.CURRENT_LOCATION_KEY,
					RequestDataManager.getAppendedUrlData("/API/ERP/AppCurrentLocation?",
							RequestDataManager.getCurrentLocationMap(selectedRouteId, fromDate, toDate)),
					TrackingMapsActivity.this, true, TrackingMapsActivity.this, new HashMap<String, String>());
		}else {
			// No request is made here. The flag hands the first current-location request over to
			// the spinner listener.
			loadedMapCallAtSelection = true;
		}
	}

	/**
	 * Measures the great-circle angle between the camera target and the visible region's northeast
	 * corner using the spherical law of cosines, and turns it into an overlay width. Dividing by
	 * 57.2958 converts degrees to radians. For example, an angle of 0.001 rad gives 3.963 miles,
	 * about 6377.8 m, then 0.63778 after dividing by 10000, and 637 after multiplying by 1000 and
	 * truncating.
	 */
	private int getSize(float currentZoom, LatLng location) {
		LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;
		LatLng target = mMap.getCameraPosition().target;
		LatLng center = location;
		// The camera target replaces the given location only when both of its coordinates are
		// non-zero.
		if (target.latitude != 0.0 && target.longitude != 0.0) {
			center = target;
		}
		LatLng corner = curScreen.northeast;
		double centerLat = center.latitude / 57.2958;
		double centerLng = center.longitude / 57.2958;
		double cornerLat = corner.latitude / 57.2958;
		double cornerLng = corner.longitude / 57.2958;
		double radiusAngle = Math.acos(Math.sin(centerLat) * Math.sin(cornerLat)
				+ Math.cos(centerLat) * Math.cos(cornerLat) * Math.cos(cornerLng - centerLng));

		// Great-circle distance in miles converted to metres, then scaled down
		double distance = radiusAngle * 3963.0 / 0.000621371192237334 / 10000.0;
		return (int) (((float) distance) * 1000);

	}

	@Override
	public void onReqSuccess(int requestCode, String responseString) {
		switch (requestCode) {
			case CommunicationConstants.CURRENT_LOCATION_KEY:
					try {
						JSONObject jsonObject = new JSONObject(responseString);

						// Drops a response for any route other than the current selection, such as
						// a poll queued before a spinner change. The return also skips the re-arm
						// below, so the stale chain ends while the chain started by the new
						// selection goes on.
						if(!("" + selectedRouteId).equalsIgnoreCase(jsonObject.optString("RouteId"))) {
							return;
						}

						LocationModel model = new LocationModel();
						model.parseJson(jsonObject);

						((TextView)findViewById(R.id.tv_current_location)).setText(model.getValidAddress());

						LatLng newGpsPoint = new LatLng(model.getLattitude(), model.getLongitude());

						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car);
						// The car bitmap is scaled to size_24 on both sides before it becomes the
						// marker icon.
						Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.size_24), (int) getResources().getDimension(R.dimen.size_24), false);
						final BitmapDescriptor carIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

						// First fix: the marker is created flat, turned to the reported heading,
						// and the camera jumps to zoom 16. A speed of "2.5" gives the title
						// "Vehicle Speed :2.5", while "0" gives "Not Started Yet".
						if (oldCurrentLocationMarker == null) {
							oldCurrentLocationMarker = mMap.addMarker(
									new MarkerOptions()
											.position(newGpsPoint)
											.icon(carIcon)
											.draggable(false)
											.title(Float.parseFloat(model.getCurrentSpeed()) > 1 ? "Vehicle Speed :" + model.getCurrentSpeed() : "Not Started Yet"));
							mMap.setBuildingsEnabled(true);
							oldCurrentLocationMarker.setFlat(true);
							oldCurrentLocationMarker.setRotation(model.getDirection());
							mMap.setMyLocationEnabled(false);
							mMap.setTrafficEnabled(false);
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(newGpsPoint, 16));
						} else {

							// On later fixes, a segment from the new point back to the marker's
							// current position is drawn before the marker is animated there.
							if (polylines == null) {
								polylines = new ArrayList<>();
							}

							polylines.add(mMap.addPolyline(new PolylineOptions()
									.add(newGpsPoint, oldCurrentLocationMarker.getPosition())
									.width(5).color(ContextCompat.getColor(this, R.color.colorBelvinor))));

							animateMarker(newGpsPoint, false, model.getDirection());
						}

						// The pulsing overlay is rebuilt at every accepted fix.
						updateCurrentGround(newGpsPoint);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				// The next poll runs one second after each handled response, and only while
				// isRunning; onPause clears it. A poll already queued is removed first, so the
				// requests made at a selection or a resume still leave a single polling chain.
				// onReqError schedules the next poll after a failed one the same way.
				if(isRunning) {
					handler.removeCallbacks(runable);
					handler.postDelayed(runable, 1000);
				}
				break;

				// History response: every line drawn so far, including trail segments, is removed.
				// A new polyline is drawn only when more than two points arrive, so two or fewer
				// points leave the map without a line.
				case CommunicationConstants.GET_LOCATION_DATE_KEY:
					try {
						JSONArray jsonArray = new JSONArray(responseString);
						if (polylines == null) {
							polylines = new ArrayList<>();
						}

						for(Polyline line : polylines) {
							line.remove();
						}
						polylines.clear();

						PolylineOptions options = new PolylineOptions();
						if(jsonArray.length()>2) {
							for (int i = 0; i < jsonArray.length(); i++) {
								PositionModel model = new PositionModel((JSONObject) jsonArray.get(i));
								options.add(new LatLng(model.getLatitude(), model.getLongitude()));
							}
							options.width(5).color(ContextCompat.getColor(TrackingMapsActivity.this, R.color.colorBelvinor));
							polylines.add(mMap.addPolyline(options));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs after the try/catch, so a current-location request follows even
					// when the history failed to parse. Its response then starts or re-arms
					// polling.
					VolleyManager.makeGetServerRequest(CommunicationConstants.CURRENT_LOCATION_KEY,
							RequestDataManager.getAppendedUrlData("/API/ERP/AppCurrentLocation?",
									RequestDataManager.getCurrentLocationMap("" + selectedRouteId, fromDate, toDate)),
							TrackingMapsActivity.this, true, TrackingMapsActivity.this, new HashMap<String, String>());
					break;
			case CommunicationConstants.GET_ROUTE_LIST_KEY:
			case CommunicationConstants.GET_DEVICE_LIST_URL_KEY:
				// GET_ROUTE_LIST_KEY and GET_DEVICE_LIST_URL_KEY both carry the route list.
				ModelManager.getInstance().setRouteModel(responseString);
				// Rebuilds the spinner from the list just stored.
				setUpDevices();
				break;
		}
	}

	@Override
	public void onReqError(int requestCode,
						   VolleyError volleyError) {
		// Every failure shows the toast, but only a failed current-location poll re-arms polling,
		// and only while isRunning.
		Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_SHORT).show();
		if(requestCode == CommunicationConstants.CURRENT_LOCATION_KEY && isRunning) {
			handler.removeCallbacks(runable);
			handler.postDelayed(runable, 1000);
		}
	}

	/**
	 * Fills the route spinner. Its position is the route index plus one: a route at index 2 is
	 * shown at position 3, and when chosen, position 3 maps back to index 2. Position 0 also maps
	 * to index 0.
	 */
	private void setUpDevices() {
		arrayAdapter = new RouteSpinnerAdapter(this, ModelManager.getInstance().getRouteModel().getRouteList());
		((Spinner) findViewById(R.id.spinnerDevice)).setAdapter(arrayAdapter);
		if(Utility.isNotNULL(selectedRouteId)) {
			((Spinner) findViewById(R.id.spinnerDevice)).setSelection(ModelManager.getInstance().getRouteModel().getPositionByRouteId(selectedRouteId)+1);
		}
		((Spinner) findViewById(R.id.spinnerDevice)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


				// With an empty route list, a selection changes nothing.
				if(ModelManager.getInstance().getRouteModel().getRouteModels().size() == 0) {
					return;
				}

				selectedRouteId = ModelManager.getInstance().getRouteModel().getRouteModels().get(position > 0 ? position-1 : 0).getRouteId();

				// Removes any queued poll before the marker and lines are cleared, so the first
				// fix for the new route creates a fresh marker and recentres the camera.
				if (handler != null) {
					handler.removeCallbacks(runable);
				}

				if (oldCurrentLocationMarker != null) {
					oldCurrentLocationMarker.remove();
					oldCurrentLocationMarker = null;
				}

				if (polylines == null) {
					polylines = new ArrayList<>();
				}

				// The lines leave the map here, but the list keeps them until the history response
				// clears it.
				for(Polyline line : polylines) {
					line.remove();
				}

				VolleyManager.makeGetServerRequest(CommunicationConstants.GET_LOCATION_DATE_KEY,
						RequestDataManager.getAppendedUrlData("/API/ERP/AppLocationData?",
								RequestDataManager.getCurrentLocationMap("" + selectedRouteId, fromDate, toDate)),
						TrackingMapsActivity.this, true, TrackingMapsActivity.this, RequestDataManager.getDefaultHeaders(TrackingMapsActivity.this));



				if (handler != null) {
					// Polls at once, starting the chain for the new route. This post is not gated
					// by isRunning.
					handler.post(runable);
				}

				if(loadedMapCallAtSelection) {
					loadedMapCallAtSelection = false;
					VolleyManager.makeGetServerRequest(CommunicationConstants.CURRENT_LOCATION_KEY,
							RequestDataManager.getAppendedUrlData("/API/ERP/AppCurrentLocation?",
									RequestDataManager.getCurrentLocationMap(selectedRouteId, fromDate, toDate)),
							TrackingMapsActivity.this, false, TrackingMapsActivity.this, new HashMap<String, String>());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}



	/**
	 * Replaces the pulsing overlay at the new point. Its width in metres comes from getSize, and a
	 * RadialAnimation on it repeats every 1000 ms.
	 */
	private void updateCurrentGround(LatLng newGpsPoint) {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tip_drawable);
		BitmapDescriptor bitmapNew;


		float zoomLevel  = mMap.getCameraPosition().zoom;
		int size=getSize(zoomLevel, newGpsPoint);
		// Logs the zoom and computed size for each overlay at error level.
		Log.e("Overlay Size Position", "Zoom:" + zoomLevel +"Size:"+size);

		Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.size_46), (int) getResources().getDimension(R.dimen.size_46), false);

		bitmapNew = BitmapDescriptorFactory.fromBitmap(smallMarker);

		// groundAnimation is assigned whenever groundOverlay is, so the cancel has an animation to
		// stop, and only one overlay stays on the map.
		if (groundOverlay != null) {
			groundOverlay.remove();
			groundAnimation.cancel();
		}

		groundOverlay = mMap.addGroundOverlay(new GroundOverlayOptions()
				.image(bitmapNew)
				.position(newGpsPoint, size));

		RadialAnimation animation = new RadialAnimation(groundOverlay, size);
		groundAnimation = animation;
		animation.setRepeatCount(RadialAnimation.INFINITE);
		animation.setRepeatMode(RadialAnimation.RESTART);
		animation.setDuration(1000);
		findViewById(R.id.map).startAnimation(animation);
	}

	private void initiateSocket() {
		Socket mSocket = new Socket();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause has already cleared isRunning, and removing the queued poll here stops the chain
		// while the activity is stopped.
		handler.removeCallbacks(runable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the chain one second after resuming. The runnable always exists after onCreate.
		isRunning = true;
		if (handler != null && runable != null) {
			handler.removeCallbacks(runable);
			handler.postDelayed(runable, 1000);
		}

	}

	/**
	 * Slides the marker from its position to toPosition by linear interpolation over 500 ms, one
	 * step about every 16 ms. For example, at 250 ms elapsed t is 0.5 and the marker sits at the
	 * midpoint. It returns at once when Utility.distance reports less than 5 for the two points.
	 */
	public void animateMarker(final LatLng toPosition,
							  final boolean hideMarker, final float rotation) {
		final LatLng startPosition = oldCurrentLocationMarker.getPosition();

		if (Utility.distance(startPosition.latitude, toPosition.latitude, startPosition.longitude, toPosition.longitude, 0.0, 0.0) < 5) {
			return;
		}
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();

		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ 500);
				double lng = t * toPosition.longitude + (1 - t)
						* startPosition.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startPosition.latitude;

				// The marker is null after a route change, which ends the loop without touching
				// the removed marker.
				if (oldCurrentLocationMarker != null) {
					oldCurrentLocationMarker.setPosition(new LatLng(lat, lng));
					oldCurrentLocationMarker.setRotation(rotation);
				} else {
					handler.removeCallbacks(this);
					return;
				}

				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					// Once t reaches 1, the marker is hidden or shown according to hideMarker. The
					// only shown caller passes false.
					if (hideMarker) {
						oldCurrentLocationMarker.setVisible(false);
					} else {
						oldCurrentLocationMarker.setVisible(true);
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Ids 2 and 3 open the date and time of fromDate, and ids 4 and 5 open those of toDate,
		// each prefilled from its Calendar. The chosen values still go to whichever Calendar
		// isSelectedFrom names, not the one the dialog id refers to.
		switch (id) {
			case 2:
				return new DatePickerDialog(this, this,
						fromDate.get(Calendar.YEAR),
						fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DATE));
			case 3:
				return new TimePickerDialog(this, this,
						fromDate.get(Calendar.HOUR_OF_DAY), fromDate.get(Calendar.MINUTE), true
				);
			case 4:
				return new DatePickerDialog(this, this,
						toDate.get(Calendar.YEAR),
						toDate.get(Calendar.MONTH), toDate.get(Calendar.DATE));
			case 5:
				return new TimePickerDialog(this, this,
						toDate.get(Calendar.HOUR_OF_DAY), toDate.get(Calendar.MINUTE), true
				);
		}
		return new DatePickerDialog(this, this,
				toDate.get(Calendar.YEAR), 2, 5);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.setting:
				// Visibility is flipped before showAnimate, so showAnimate sees the new state.
				findViewById(R.id.editLayout).setVisibility(findViewById(R.id.editLayout).getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				showAnimate(view, findViewById(R.id.editLayout));
				break;
		}
	}

	/**
	 * Plays a circular reveal centred on the button. When the layout just became visible, the
	 * radius grows from 0 to the diagonal; otherwise it shrinks to 0. For example, a 300×400
	 * layout uses a radius of 500.
	 */
	private void showAnimate(View view, View viewRoot) {
		Animator anim = null;
		int cx = (view.getLeft() + view.getRight()) / 2;
		int cy = (view.getBottom() + view.getTop()) / 2;
		boolean visible = viewRoot.getVisibility() == View.VISIBLE;
		int radius = visible ?
				0 :
				(int) Math.hypot(viewRoot.getWidth(), viewRoot.getHeight());
		int toRadius = visible ?
				(int) Math.hypot(viewRoot.getWidth(), viewRoot.getHeight()) :
				0;

		// Circular reveal is only available on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The reveal uses the centre of the setting button as its origin and lasts 300 ms.
			anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, radius, toRadius);
			anim.setDuration(300);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					((ImageView)findViewById(R.id.setting)).setImageResource(visible ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_compass);
					viewRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			// Keeps the layout on screen while a shrinking reveal plays; onAnimationEnd then sets
			// its final visibility.
			viewRoot.setVisibility(View.VISIBLE);
		} else {
			((ImageView)findViewById(R.id.setting)).setImageResource(visible ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_compass);
			viewRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		if (anim != null) {
			anim.start();
		}
	}

	/**
	 * monthOfYear is zero-based like Calendar.MONTH. No request is sent here; the new window
	 * applies to the next request built from fromDate and toDate.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		(isSelectedFrom ? fromDate : toDate).set(Calendar.YEAR, year);
		(isSelectedFrom ? fromDate : toDate).set(Calendar.MONTH, monthOfYear);
		(isSelectedFrom ? fromDate : toDate).set(Calendar.DATE, dayOfMonth);
		updateViewData();
	}

	/**
	 * Only the hour and minute change, on the same Calendar that isSelectedFrom picks for dates.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		(isSelectedFrom ? fromDate : toDate).set(Calendar.HOUR_OF_DAY, hourOfDay);
		(isSelectedFrom ? fromDate : toDate).set(Calendar.MINUTE, minute);

		updateViewData();
	}

	private void updateViewData() {
	}
}
