package net.prisara.mobility.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Listens for flings on a gallery and selects the item the fling started on. Install it with
 * setOnTouchListener so touch events reach the detector.
 */
public class GallerySwipeDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private Gallery m_gallery;
	
	GestureDetector m_detector;
	int m_swipeMaxOffPath;
	int m_swipeMinDistance;
	int m_swipeMinVelocity;

	public GallerySwipeDetector(Gallery gallery) {

		this.m_gallery = gallery;

        // The detector reports gestures back to this object, which is how onFling below gets
        // called.
        m_detector = new GestureDetector(this);

        m_swipeMaxOffPath       = 200;  
        m_swipeMinDistance      = 5;
        m_swipeMinVelocity      = 10;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Get the item number inside the gallery 

		int pos = m_gallery.pointToPosition((int) e1.getX(), (int) e1.getY());

		// Get the number of first visible element 
		int firstPos = m_gallery.getFirstVisiblePosition(); 

		// Get the gallery piece that is really being swiped by the user
		int viewablePos = pos - firstPos;
		
		// pointToPosition gives an adapter position, but getChildAt wants an index among visible
		// children. With pos 7 and first visible 5, the child is 2. A fling starting outside any
		// item gives -1, so getChildAt returns null.
		View swipedView = m_gallery.getChildAt(viewablePos);

		if (swipedView != null) {
			executeSwipeUpAction(pos);
		}
        
		// The fling counts as consumed even when no item was hit.
		return true;
	}
	
	
	/**
	 * Subclasses may override this to react differently to a swipe on item pos.
	 */
	protected void executeSwipeUpAction(int pos) {
		m_gallery.setSelection(pos);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Returns false without a detector, so the view handles the event itself.
        return m_detector == null ? false : m_detector.onTouchEvent(event);
	}

}
