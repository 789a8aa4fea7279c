/*
 * A ListView whose first row is a pull-to-refresh header, normally kept scrolled just out of
 * sight. The field state moves from tap-to-refresh through pull-to-refresh and release-to-refresh
 * to refreshing. onScroll changes the label and flips the arrow as the header is dragged into
 * view. onTouchEvent stretches the header's top padding while the finger moves and, on release,
 * either starts a refresh or hides the header again. The list registers itself as its own scroll
 * listener and forwards each callback to any listener a caller sets. Only resetHeader leaves the
 * refreshing state, so an owner calls it once a refresh is done.
 */
package com.renbevik.leju.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbevik.leju.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "PullToRefreshListView";

	/**
	 * The four header states: idle with the tap label, being pulled, pulled past the threshold,
	 * and refresh running.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	static final int REFRESHING = 4;
	
	/**
	 * Caller's listener, which receives both scroll callbacks after this list has handled them.
	 */
	private AbsListView.OnScrollListener scrollListener;
	
	private LayoutInflater inflater;

	private LinearLayout headerView;
	private TextView headerText;
	private TextView lastUpdatedText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	
	/**
	 * headerHeight is the header's natural measured height and serves as the pull threshold;
	 * headerPaddingTop is the layout's own top padding, which resetHeaderPadding restores.
	 */
	private int headerHeight;
	private int headerPaddingTop;
	/**
	 * Last value given to onScrollStateChanged; onScroll reads it to tell a finger drag from a
	 * fling.
	 */
	private int scrollState;
	/**
	 * Y of the last ACTION_DOWN, the base for the padding stretch in ACTION_MOVE.
	 */
	private int touchStartY;
	
	/**
	 * Package-visible so HeaderClickListener can test for REFRESHING.
	 */
	int state;

	public PullToRefreshListView(Context context, AttributeSet attrs){
		super(context, attrs);
		initHeader(context);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initHeader(context);
	}
	
	private void initHeader(Context context){
		// The arrow turns 180 degrees about its centre in 250 ms and stays turned; the reverse
		// animation turns it back the same way.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		
		arrowImage.setMinimumHeight(50);
		headerView.setOnClickListener(new HeaderClickListener(this));
		headerPaddingTop = headerView.getPaddingTop();
		
		state = TAP_TO_REFRESH;

		// The header becomes adapter position 0, which is why the list selects position 1 to hide
		// it.
		addHeaderView(headerView);
		// Registers with super directly, because the overridden setOnScrollListener only records
		// the caller's listener.
		super.setOnScrollListener(this);
		
		// The header isn't laid out yet, so it is measured by hand to get headerHeight before the
		// first scroll.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();

	}
	/**
	 * Uses the exact layout height when positive and an unconstrained height otherwise, with a
	 * width spec built from zero size and padding, so getMeasuredHeight is usable before layout.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Logs only. Both a header click and a release past the threshold call it after entering the
	 * refreshing state.
	 */
	public static void onRefresh() {
		Log.d(TAG, "onRefresh");
	}

	private void resetHeaderPadding() {
		headerView.setPadding(
				headerView.getPaddingLeft(),
				headerPaddingTop,
				headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}
	/**
	 * Restores original padding, the tap label, the arrow image with no animation, and hides the
	 * arrow and spinner; does nothing when already idle.
	 */
	public final void resetHeader(){
		if(state != TAP_TO_REFRESH){
			state = TAP_TO_REFRESH;
			resetHeaderPadding();
			headerText.setText(R.string.pull_to_refresh_tap_label);
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Restoring the original padding drops any extra height the drag added.
	 */
	public final void startRefreshing(){
		resetHeaderPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		state = REFRESHING;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts with row 1 at the top so the header row is out of view.
		setSelection(1);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// During a drag with no refresh running, the header's position picks the state. E.g. with
		// headerHeight 60, a top of -10 and a bottom of 50 keep it pulling, a top of 0 switches to
		// release-to-refresh, and leaving release again needs a bottom under 80.
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL && state != REFRESHING){
			if(firstVisibleItem == 0){
				arrowImage.setVisibility(View.VISIBLE);
				
				if(((headerView.getBottom() <= headerHeight+20
						&& headerView.getTop() < 0)	
						|| state == RELEASE_TO_REFRESH)){
					if(headerView.getBottom() < headerHeight+20 && state != PULL_TO_REFRESH){
						headerText.setText(R.string.pull_to_refresh_pull_label);
						// The reverse flip plays only when coming back from release-to-refresh,
						// not when a pull starts from idle.
						if(state != TAP_TO_REFRESH){
							arrowImage.clearAnimation();
							arrowImage.startAnimation(reverseFlipAnimation);
						}
						state = PULL_TO_REFRESH;
					}
				}else{
					headerText.setText(R.string.pull_to_refresh_release_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipAnimation);
					state = RELEASE_TO_REFRESH;
				}
			}else{
				// The header has scrolled away during the drag, so the view returns to idle.
				arrowImage.setVisibility(View.GONE);
				resetHeader();
			}
		}else if(scrollState == SCROLL_STATE_FLING
    	&& firstVisibleItem == 0
    	&& state != REFRESHING){
    	// A fling that reaches the top does not reveal the header; the list jumps back to row 1.
    	setSelection(1);
		}

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Stored because onScroll arrives separately and needs to know whether the motion is a
		// drag or a fling.
		this.scrollState = scrollState;
		
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

    // [0]: pointer count, [1]: historical y
    final int touchArgs[] = {1, 0};
    
    int y = (int)event.getY();
    
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      	touchStartY = y; 	
          break;
          
      case MotionEvent.ACTION_UP:
      	// Brings back the scroll bar that ACTION_MOVE may have hidden while stretching.
      	if (!isVerticalScrollBarEnabled()) {
      		setVerticalScrollBarEnabled(true);
      	}
      	// On release at the top, a refresh starts only from release-to-refresh with the header
      	// shown (top at 0 or more, or bottom past headerHeight). Any other case snaps back to idle
      	// when the header's top is above the list or its bottom falls short of headerHeight.
      	if (getFirstVisiblePosition() == 0 && state != REFRESHING) {
      		
      		if((headerView.getBottom() <= headerHeight
      				&& headerView.getTop() < 0)
      				||	state != RELEASE_TO_REFRESH){
      			if(headerView.getBottom() < headerHeight|| headerView.getTop() < 0){
      				resetHeader();
      				setSelection(1);
      			}
      			
      		}else{
      			state = REFRESHING;
  						startRefreshing();
  						onRefresh();
      		}
      	}
          break;

      case MotionEvent.ACTION_MOVE:
      	int historySize = event.getHistorySize();
        
        /*through reflection to see if multi-touch is support by the phone*/
        try {
      		// Falls back to a single pointer when getPointerCount is not present.
      		Method method = MotionEvent.class.getMethod("getPointerCount");
            touchArgs[0] = (Integer)method.invoke(event);
        } catch (NoSuchMethodException e) {
            touchArgs[0] = 1;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (IllegalAccessException e) {
            System.err.println("unexpected " + e);
        } catch (InvocationTargetException e) {
            System.err.println("unexpected " + e);
        }
        
        // Each historical sample of each pointer is applied in order, so the last one decides the
        // padding.
        for (int h = 0; h < historySize; h++) {
          for (int p = 0; p < touchArgs[0]; p++) {
		
              if (state == RELEASE_TO_REFRESH) {
      		  		// While stretching, the scroll bar is hidden if vertical fading edge is
      		  		// enabled.
      		  		if (isVerticalFadingEdgeEnabled()) {
      		        setVerticalScrollBarEnabled(false);
      		      }
      		    	
      		    	try {
      		    		// Reads pointer p's y at history step h; where the two-argument form is
      		    		// missing it reads the first pointer, and access failures count as y 0.
      		    		Method getHistoricalY = MotionEvent.class.getMethod("getHistoricalY", new Class[] {Integer.TYPE, Integer.TYPE});
      		    		touchArgs[1] = ((Float)getHistoricalY.invoke(event, Integer.valueOf(p), Integer.valueOf(h))).intValue();
      		        } catch (NoSuchMethodException e) {
      		        	touchArgs[1] = (int)event.getHistoricalY(h);
      		        } catch (IllegalArgumentException e) {
      		            throw e;
      		        } catch (IllegalAccessException e) {
      		            System.err.println("unexpected " + e);
      		            touchArgs[1] = 0;
      		        } catch (InvocationTargetException e) {
      		            System.err.println("unexpected " + e);
      		            touchArgs[1] = 0;
      		        }
      		    	
      		    	
      				// Padding grows with the drag beyond one header height, damped by 1.7; e.g.
      				// start 100, y 400 and header 60 give (400-100-60)/1.7 = 141.
      				int paddingTop = (int)((touchArgs[1] - touchStartY - headerHeight) / 1.7);
      				headerView.setPadding(
      						headerView.getPaddingLeft(),
      						paddingTop,
      						headerView.getPaddingRight(),
      						headerView.getPaddingBottom()
      						);
              }
          }
      	}
          break;
      default:
          break;
    }
    // The event always goes on to ListView, so normal scrolling still happens.
    return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {		
		super.setAdapter(adapter);
		// Each new adapter starts with the header scrolled out of view.
		setSelection(1);
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Does not replace this list as super's scroll listener.
		scrollListener = l;		
	}


}
