/*
 * A RelativeLayout panel that inflates an info box and a container for a wall view, and moves and
 * resizes itself by rewriting its own RelativeLayout margins and height. The inner box reports
 * taps, swipes and button presses through the box listener interface. This view turns them into
 * expand, collapse or action requests on its own listener, using the open flag and the loaded wall
 * id, but it does not resize itself in response. Only expand and collapse change the size and the
 * open flag. Text, toggle-button and next-program calls are passed straight to the box when it
 * exists.
 */
package it.rds.rdsnext.mobile.common.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.solterix.rds.library.util.GestureFilter;
import com.solterix.rds.library.util.PositionSizeAnimation;

import it.rds.rdsnext.mobile.R;

public class RDSNextPageInfoView extends RelativeLayout implements RDSNextPageInfoBoxView.RDSNextPageInfoBoxListener {

    /**
     * Callbacks to the owner. The wall ids passed are the currently loaded one, which is null
     * while no wall is loaded.
     */
    public interface RDSNextPageInfoListener{
        public void onPageInfoWallAction(String itemId);
        public void onPageInfoStatus(boolean isVisible, String wallId);
        public void onPageInfoWallExpand(String wallId);
        public void onPageInfoWallCollapse(String wallId);
        public void onPageInfoDietroLeQuinte(boolean isVisible);
        public void onPageInfoLike(String itemId, int value);
    }

    /** Layout */
    private RDSNextPageInfoBoxView pageInfoBox;
    private RelativeLayout pageInfoWallView;
    private RelativeLayout infoWallView;

    /** Status */
    private boolean isOpen;
    /**
     * Set by animationListener when an animation starts and cleared when it ends. While it is
     * true, expand and collapse return without doing anything, so a call made during the 300 ms
     * animation is dropped, not queued.
     */
    private boolean animationIsRunning;

    /** Animation */
    private final int ANIMATION_SPEED = 300;

    /** Affected Wall */
    private String currentInfoWallId;
    /**
     * Set only through updateToggleButtonActionId and passed unchanged to onPageInfoWallAction
     * when the box's action fires. It stays null until it is set.
     */
    private String currentInfoActionId;
    RDSNextWallView currentWallView;

    /** Gestures */
    private GestureFilter gestureFilter;

    /** Listener */
    private RDSNextPageInfoListener listener;

    public RDSNextPageInfoView(Context context) {
        super(context);
        initView(context);
    }

    public RDSNextPageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RDSNextPageInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view, so
     * findViewById can reach them. Each constructor calls this exactly once, so the null checks
     * always find the fields unset.
     */
    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.pageinfo_view, this, true);

        /** Page Info Box */
        if (pageInfoBox == null){
            pageInfoBox = (RDSNextPageInfoBoxView) findViewById(R.id.pageInfoBox);
            // Registers this view as the box's listener, which routes the box gestures into the
            // onPageInfoBox methods below.
            pageInfoBox.setListener(this);
        }

        /** Info Wall View */
        if (pageInfoWallView == null){
            pageInfoWallView = (RelativeLayout) findViewById(R.id.pageInfoWallView);
        }
    }

    public void setListener(RDSNextPageInfoListener listener){
        this.listener = listener;
    }

    //region Expand & Collapse Animation
    public void collapse(boolean animate, int top, int height){
        // Keeps the left margin and the current width, and replaces the top margin with top and
        // the height with height. For example, with a top margin of 800 and a height of 200,
        // collapse(false, 1500, 120) leaves a top margin of 1500 and a height of 120. The layout
        // params must be RelativeLayout.LayoutParams, or the cast throws.
        if (!animationIsRunning){

            RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

            Point currentPosition = new Point(currentParams.leftMargin, currentParams.topMargin );
            Point currentSize = new Point(this.getWidth(), this.getHeight());
            Point newPosition = new Point(currentParams.leftMargin, top );
            Point newSize = new Point(this.getWidth(), height);

            // The animated path hands the start and end points to PositionSizeAnimation, and
            // animationIsRunning becomes true only once the animation reports its start.
            if (animate){
                PositionSizeAnimation resizeAnimation = new PositionSizeAnimation( this, currentPosition, newPosition, currentSize, newSize);
                resizeAnimation.setDuration(ANIMATION_SPEED);
                resizeAnimation.setAnimationListener(animationListener);
                this.startAnimation(resizeAnimation);
            }
            else {
                currentParams.setMargins(newPosition.x, newPosition.y, currentParams.rightMargin, currentParams.bottomMargin);
                currentParams.height = newSize.y;
                // This replaces any MATCH_PARENT width with the measured pixel width. Before the
                // first layout getWidth() is 0, so the width is kept as it is.
                if (newSize.x > 0) currentParams.width = newSize.x;
                requestLayout();
                animationIsRunning = false;
            }


            // The open flag and the status callback change at once in both branches, so the
            // listener hears the new state before an animated move has finished.
            isOpen = false;

            if (listener != null) {
                listener.onPageInfoStatus(false, currentInfoWallId);
            }
        }
    }

    /**
     * Mirrors collapse, but sets the open flag to true. The same rules on params, width and
     * dropped calls while animating apply.
     */
    public void expand(boolean animate, int top, int height){
        if (!animationIsRunning) {

            RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

            Point currentPosition = new Point(currentParams.leftMargin, currentParams.topMargin);
            Point currentSize = new Point(this.getWidth(), this.getHeight());
            Point newPosition = new Point(currentParams.leftMargin, top);
            Point newSize = new Point(this.getWidth(), height);

            if (animate){
                PositionSizeAnimation resizeAnimation = new PositionSizeAnimation(this, currentPosition, newPosition, currentSize, newSize);
                resizeAnimation.setDuration(ANIMATION_SPEED);
                resizeAnimation.setAnimationListener(animationListener);
                this.startAnimation(resizeAnimation);
            }
            else{
                currentParams.setMargins(newPosition.x, newPosition.y, currentParams.rightMargin, currentParams.bottomMargin);
                currentParams.height = newSize.y;
                if (newSize.x > 0) currentParams.width = newSize.x;
                requestLayout();
                animationIsRunning = false;
            }

            isOpen = true;

            if (listener != null) {
                listener.onPageInfoStatus(true, currentInfoWallId);
            }
        }
    }


    public boolean isPanelOpen(){
        return isOpen;
    }
    //endregion

    //region PageInfo Wall Management
    public void removeInfoWall(){
        // Clears the container and both references, so the next updateWithWall loads whatever id
        // it is given.
        pageInfoWallView.removeAllViews();
        currentInfoWallId = null;
        currentWallView = null;
    }

    public void updateWithWall(String wallId, RDSNextWallView wallView){
        // A new wall replaces the old one only when none is loaded or the ids differ ignoring
        // case. For example, loading "news" while "NEWS" is shown keeps the old view and ignores
        // the passed wallView.
        if (currentInfoWallId == null || (currentInfoWallId != null && !currentInfoWallId.equalsIgnoreCase(wallId))){
            removeInfoWall();
            currentInfoWallId = wallId;
            currentWallView = wallView;
            // Android's addView throws if wallView still has another parent, so the caller must
            // pass a detached view.
            pageInfoWallView.addView(wallView);
        }

        // Runs on every call, even when the wall was kept, so the toggle button ends up hidden
        // until the caller shows it again.
        updateToggleButtonVisibility(false);
    }
    //endregion

    //region PageInfo Wall Title Management
    public void updateText(String text){
        if (pageInfoBox != null) pageInfoBox.updateText(text);
    }

    public void updateText(String text, String detail){
        if (pageInfoBox != null) pageInfoBox.updateText(text, detail);
    }

    public void updateText(String text, String detail, String extraText){
        if (pageInfoBox != null) pageInfoBox.updateText(text, detail, extraText);
    }
    //endregion

    //region PageInfo Action Button Management
    public void updateToggleButtonVisibility(boolean visible){
        if (pageInfoBox != null) pageInfoBox.updateToggleButtonVisibility(visible);
    }

    public void updateToggleButtonSelection(boolean toggled){
        if (pageInfoBox != null) pageInfoBox.updateToggleButtonSelection(toggled);
    }

    public void updateToggleButtonResource(int resourceId){
        if (pageInfoBox != null) pageInfoBox.updateToggleButtonResource(resourceId);
    }

    /**
     * Only stores the id. No box state changes here.
     */
    public void updateToggleButtonActionId(String actionId){
        this.currentInfoActionId = actionId;
    }
    //endregion

    //region RDSNextPageInfoBoxListener implementation
    @Override
    public void onPageInfoBoxAction() {
        Log.d("RDSNextActivity", "onPageInfoBoxAction");

        if (listener != null){
            listener.onPageInfoWallAction(currentInfoActionId);
        }
    }

    @Override
    public void onPageInfoBoxTap() {
        Log.d("RDSNextActivity", "onPageInfoBoxTap");

        // A tap only asks the listener to collapse or expand, depending on the current state.
        if (isOpen){
            if (listener != null) listener.onPageInfoWallCollapse(currentInfoWallId);
        }
        else{
            if (listener != null) listener.onPageInfoWallExpand(currentInfoWallId);
        }
    }

    @Override
    public void onPageInfoBoxSwipeDown() {
        Log.d("RDSNextActivity", "onPageInfoBoxSwipeDown");
        // A swipe down is ignored while the panel is closed.
        if (isOpen && listener != null) listener.onPageInfoWallCollapse(currentInfoWallId);
    }

    @Override
    public void onPageInfoBoxSwipeUp() {
        Log.d("RDSNextActivity", "onPageInfoBoxSwipeUp");
        // A swipe up is ignored while the panel is already open.
        if (!isOpen && listener != null) listener.onPageInfoWallExpand(currentInfoWallId);
    }

    @Override
    public void onPageInfoBoxDietroLeQuinte(boolean isToggled) {
        if (listener != null) listener.onPageInfoDietroLeQuinte(isToggled);
    }
    //endregion

    /**
     * Gestione Dietro le quinte
     */
    public void showHideDietroLeQuinte(boolean visibility){
        if (pageInfoBox != null){
            pageInfoBox.showHideDietroLeQuinte(visibility);
        }
    }

    public void resetDietroLeQuinte(){
        if (pageInfoBox != null){
            pageInfoBox.resetDietroLeQuinte();
        }
    }

    /**
     * @return the id of the loaded info wall, or null if none is loaded
     */
    public String getCurrentInfoWallId(){
        return currentInfoWallId;
    }

    //region Animation Listener
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animationIsRunning = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationIsRunning = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    //endregion

    //region InfoWall Commands
    public void refreshInfoWall(){
        // Does nothing while no wall is loaded.
        if (currentWallView != null){
            currentWallView.refresh();
        }
    }
    //endregion

    //region Next Page Info
    public void enableNextInfoContainer(boolean visible){
        if (pageInfoBox != null) pageInfoBox.enableNextInfoContainer(visible);
    }

    public void updateNextWithId(String programId, String title, String description){
        if (pageInfoBox != null) pageInfoBox.updateNextWithId(programId, title, description);
    }
    //endregion
}
