/*
 * Runs a nine-page product tour whose only state is mCurrentPage, a page index from 0 to 8. That
 * index selects the indicator dot, title, image and description shown. The next and previous
 * buttons and swipes on the image, the description and the indicator strip all go through nextPage
 * and prevPage, so paging behaves the same whichever way it is triggered. onCreateView fills the
 * content arrays and binds the views before it attaches any listener. On the last page the
 * description is replaced by startView, whose start button, like the back button, leaves the tour
 * through mActivity.popFragments().
 */
package com.elmebex.illumishine2.information;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

public class ProductTourFragment extends InformationMainFragment {
    /**
     * Zero-based page index, kept between 0 and 8 by nextPage and prevPage; it indexes
     * pageIndicators, descriptionTitles and imageResource, which hold nine entries each.
     */
    private int mCurrentPage = 0;
    /**
     * Holds only eight texts, for pages 0 to 7; page 8 shows startView instead, so description is
     * never read at index 8.
     */
    private String[] description;
    private TextView descriptionTextView;
    private String[] descriptionTitles;
    private ImageView instructionImageView;

    private TextView instructionTitle;
    private int[] imageResource;
    private ImageView backButton;

    private ImageView nextButton;

    private ImageView prevButton;

    private ImageView[] pageIndicators;
    private RelativeLayout startView;
    private ImageView startButton;
    /**
     * One listener serves all four buttons and tells them apart by reference, so backButton and
     * startButton both leave the tour by popping this fragment from the host.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                nextPage();
            } else if (v == prevButton) {
                prevPage();
            } else if (v == backButton||v==startButton) {
                mActivity.popFragments();
            }
        }
    };
    /**
     * A finger moving right goes back a page and one moving left goes forward; top and bottom
     * swipes keep the base class's false result.
     */
    private OnSwipeTouchListener swipeListener = new OnSwipeTouchListener() {

        @Override
        public boolean onSwipeRight() {
            prevPage();
            return true;
        }

        @Override
        public boolean onSwipeLeft() {
            nextPage();
            return true;
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.producttour_layout, null);
        // pageIndicators and the three content arrays are filled here, before any listener is
        // attached, so a click or swipe can never reach nextPage or prevPage while they are null.
        setImageView(v);
        setDescriptions();
        setDescriptionTitles();
        setImageResource();
        LinearLayout smallpg = (LinearLayout) v
                .findViewById(R.id.small_pagingIndicator);
        backButton = (ImageView) v.findViewById(R.id.backButton);
        backButton.setOnClickListener(clickListener);

        instructionTitle = (TextView) v.findViewById(R.id.instruction_Title);
        descriptionTextView = (TextView) v
                .findViewById(R.id.description_textView);

        instructionImageView = (ImageView) v
                .findViewById(R.id.instructionImageView);

        // Putting the swipe listener on the image, the description and the indicator strip lets a
        // fling on any of them turn the page.
        instructionImageView.setEnabled(true);
        instructionImageView.setOnTouchListener(swipeListener);
        descriptionTextView.setEnabled(true);
        descriptionTextView.setOnTouchListener(swipeListener);

        startView=(RelativeLayout)v.findViewById(R.id.startView);
        startButton=(ImageView)v.findViewById(R.id.startButton);
        startButton.setOnClickListener(clickListener);
        smallpg.setEnabled(true);
        smallpg.setOnTouchListener(swipeListener);
        nextButton = (ImageView) v.findViewById(R.id.nextButton);
        prevButton = (ImageView) v.findViewById(R.id.prevButton);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);

        return v;
    }

    /**
     * Advances one page unless already on page 8. Example: from page 7, dot 7 is switched off,
     * mCurrentPage becomes 8 and dot 8 is switched on. The title and image then come from index 8,
     * the next button is hidden and the description is emptied and set to GONE so startView takes
     * its place.
     */
    private void nextPage() {
        if (mCurrentPage != 8) {
            pageIndicators[mCurrentPage]
                    .setImageResource(R.drawable.small_paging_off);
            mCurrentPage++;
            pageIndicators[mCurrentPage]
                    .setImageResource(R.drawable.small_paging_on);
            instructionTitle.setText(descriptionTitles[mCurrentPage]);
            instructionImageView.setImageResource(imageResource[mCurrentPage]);
            // After any step forward there is a page behind, so the previous button is always
            // shown here.
            prevButton.setVisibility(View.VISIBLE);
            if(mCurrentPage==8 ){
                nextButton.setVisibility(View.INVISIBLE);
                
                // Page 8 has no description entry, so the text view is emptied and collapsed
                // instead of reading description[8].
                descriptionTextView.setText(" ");
                descriptionTextView.setVisibility(View.GONE);
                startView.setVisibility(View.VISIBLE);
            }else {
                nextButton.setVisibility(View.VISIBLE);
                // This branch runs only for pages 1 to 7, so the index stays inside the
                // eight-entry description array.
                descriptionTextView.setText(description[mCurrentPage]);
                descriptionTextView.setVisibility(View.VISIBLE);
                startView.setVisibility(View.GONE);
            }
            
        }
    }

    /**
     * Steps back one page unless on page 0. A step back always lands on page 7 or lower, so the
     * description is restored and startView hidden, undoing what nextPage did on reaching page 8.
     * The previous button disappears once page 0 is reached.
     */
    private void prevPage() {
        if (mCurrentPage != 0) {
            pageIndicators[mCurrentPage]
                    .setImageResource(R.drawable.small_paging_off);
            mCurrentPage--;
            pageIndicators[mCurrentPage]
                    .setImageResource(R.drawable.small_paging_on);
            instructionTitle.setText(descriptionTitles[mCurrentPage]);
            instructionImageView.setImageResource(imageResource[mCurrentPage]);
            descriptionTextView.setText(description[mCurrentPage]);
            nextButton.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.VISIBLE);
            startView.setVisibility(View.GONE);
            if (mCurrentPage == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Slot i is the dot for page i; the nine slots match page indexes 0 to 8.
     */
    private void setImageView(View v) {
        pageIndicators = new ImageView[9];
        pageIndicators[0] = (ImageView) v.findViewById(R.id.page_indicate_1);
        pageIndicators[1] = (ImageView) v.findViewById(R.id.page_indicate_2);
        pageIndicators[2] = (ImageView) v.findViewById(R.id.page_indicate_3);
        pageIndicators[3] = (ImageView) v.findViewById(R.id.page_indicate_4);
        pageIndicators[4] = (ImageView) v.findViewById(R.id.page_indicate_5);
        pageIndicators[5] = (ImageView) v.findViewById(R.id.page_indicate_6);
        pageIndicators[6] = (ImageView) v.findViewById(R.id.page_indicate_7);
        pageIndicators[7] = (ImageView) v.findViewById(R.id.page_indicate_8);
        pageIndicators[8] = (ImageView) v.findViewById(R.id.page_indicate_9);
    }

    private void setDescriptions() {
        description = new String[8];
        description[0] = getResources().getString(R.string.Instruction_01);
        description[1] = getResources().getString(R.string.Instruction_02);
        description[2] = getResources().getString(R.string.Instruction_03);
        description[3] = getResources().getString(R.string.Instruction_04);
        description[4] = getResources().getString(R.string.Instruction_05);
        description[5] = getResources().getString(R.string.Instruction_06);
        description[6] = getResources().getString(R.string.Instruction_07);
        description[7] = getResources().getString(R.string.Instruction_08);
    }

    /**
     * Titles are indexed by page number; pages 1, 2 and 8 use the same string.
     */
    private void setDescriptionTitles() {
        descriptionTitles = new String[9];
        descriptionTitles[0] = getResources().getString(R.string.Welcome);
        descriptionTitles[1] = getResources().getString(R.string.Bluetooth_connection);
        descriptionTitles[2] = getResources().getString(R.string.Bluetooth_connection);
        descriptionTitles[3] = getResources().getString(
                R.string.Wake_up_Naturally);
        descriptionTitles[4] = getResources()
                .getString(R.string.Sleep_Timer) ;
        descriptionTitles[5] = getResources().getString(
                R.string.Snooze_and_Stop_alarm);
        descriptionTitles[6] = getResources().getString(
                R.string.Light_and_Sound_control);
        descriptionTitles[7] = getResources().getString(
                R.string.Sleep_Tracker);
        descriptionTitles[8] = getResources().getString(R.string.Bluetooth_connection);

    }

    /**
     * Drawables are indexed by page number; pages 7 and 8 show the same image.
     */
    private void setImageResource() {
        imageResource = new int[9];
        imageResource[0] = R.drawable.instruction_product_tour_start;
        imageResource[1] = R.drawable.instruction_product_tour_01;
        imageResource[2] = R.drawable.instruction_product_tour_02;
        imageResource[3] = R.drawable.instruction_product_tour_03;
        imageResource[4] = R.drawable.instruction_product_tour_04;
        imageResource[5] = R.drawable.instruction_product_tour_05;
        imageResource[6] = R.drawable.instruction_product_tour_06;
        imageResource[7] = R.drawable.instruction_product_tour_07;
        imageResource[8] = R.drawable.instruction_product_tour_07;
    }

    /**
     * Turns a view's raw touch events into four swipe callbacks through a GestureDetector. The
     * callbacks return false here and are overridden wherever a direction should act. Being an
     * inner class, it takes the fragment's mActivity as the detector's context.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener() {
            gestureDetector = new GestureDetector(mActivity,
                    new GestureListener());
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Returning the detector's answer tells the view whether the event was consumed, which
            // decides whether later events of the same gesture keep arriving.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Distance is in pixels and velocity in pixels per second; a fling must exceed both
             * limits on its dominant axis to count as a swipe.
             */
            private static final int SWIPE_THRESHOLD = 20;
            private static final int SWIPE_VELOCITY_THRESHOLD = 20;

            /**
             * Claiming every down event is required: otherwise the view would stop delivering the
             * move and up events that follow, and onFling would never be called.
             */
            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                    final float velocityX, final float velocityY) {
                Log.d("OnSwipeTouchListener", "onFling");
                boolean result = false;
                try {
                    final float diffY = e2.getY() - e1.getY();
                    final float diffX = e2.getX() - e1.getX();
                    // The larger distance decides the axis. Example: x goes from 300 to 120 while
                    // y changes by 30, giving diffX = -180. |diffX| wins, exceeds 20 and, with
                    // enough horizontal speed, leads to onSwipeLeft, the next page.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD
                                && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                result = onSwipeRight();
                            } else {
                                result = onSwipeLeft();
                            }
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD
                            && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Positive diffY means the finger moved down, since view y grows downward.
                        if (diffY > 0) {
                            result = onSwipeBottom();
                        } else {
                            result = onSwipeTop();
                        }
                    }
                } catch (final Exception exception) {
                    // Any exception raised while reading the events is printed, and the fling is
                    // reported as not handled because result stays false.
                    exception.printStackTrace();
                }
                return result;
            }
        }

        /**
         * The default swipe callbacks do nothing and report the fling unhandled; their return
         * value becomes onFling's result.
         */
        public boolean onSwipeRight() {
            return false;
        }

        public boolean onSwipeLeft() {
            return false;
        }

        public boolean onSwipeTop() {
            return false;
        }

        public boolean onSwipeBottom() {
            return false;
        }
    }
}
