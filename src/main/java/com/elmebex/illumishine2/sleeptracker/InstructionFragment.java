/*
 * Shows a two-page instruction pager inside the sleep tracker host. onCreateView fills four
 * parallel two-element arrays of page indicators, titles, texts and image resources, then wires
 * buttons and swipe handling. nextPage and prevPage move mCurrentPage between 0 and 1 and redraw
 * every part of the page from those arrays. A horizontal fling on the image, text or indicator
 * strip runs the same page moves as the next and previous buttons, while back and info hand
 * control to the host held in mActivity.
 */
package com.elmebex.illumishine2.sleeptracker;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmebex.illumishine2.R;

public class InstructionFragment extends SleepTrackerFragment {
    /**
     * Index into all four page arrays; the page moves keep it at 0 or 1, so adding a page means
     * growing every array and the bound in nextPage together.
     */
    private int mCurrentPage = 0;
    /**
     * The set of descriptions
     */
    private String[] description;

    /**
     * The set of description titles
     */
    private String[] descriptionTitles;

    /**
     * The text view that contains information to be displayed
     */
    private TextView descriptionTextView;
    
    /**
     * The text view that contains information title to be displayed
     */
    private TextView instructionTitle;

    /**
     * The back button that finishes the activity.
     */
    private ImageView backButton;

    /**
     * The button that takes the user to the information view
     */
    private ImageView infoButton;
    private ImageView nextButton;
    private ImageView prevButton;
    /**
     * The image view to hold the description pictures.
     */
    private ImageView instructionImageView;
    private ImageView[] pageIndicators;

    /**
     * The set of resource references for the images to display.
     */
    private int[] imageResource;
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View v = layoutInflater.inflate(R.layout.instruction_layout, null);


        // The arrays must be filled before any page move, since nextPage and prevPage index them
        // without checks.
        setImageView(v);
        setDescriptions();
        setDescriptionTitles();
        setImageResource();
        LinearLayout smallpg = (LinearLayout) v.findViewById(R.id.small_pagingIndicator);
        
        backButton = (ImageView) v.findViewById(R.id.backButton);
        backButton.setOnClickListener(clickListener);
        infoButton = (ImageView) v.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(clickListener);
        instructionTitle = (TextView) v.findViewById(R.id.instruction_Title);
        descriptionTextView = (TextView) v.findViewById(R.id.description_textView);
        instructionImageView = (ImageView) v.findViewById(R.id.instructionImageView);
        // All three views share one swipe listener; a view only passes touches to its touch
        // listener while enabled, hence the setEnabled calls.
        instructionImageView.setEnabled(true);
        instructionImageView.setOnTouchListener(swipeListener);
        descriptionTextView.setEnabled(true);
        descriptionTextView.setOnTouchListener(swipeListener);
        smallpg.setEnabled(true);
        smallpg.setOnTouchListener(swipeListener);
        nextButton = (ImageView) v.findViewById(R.id.nextButton);
        prevButton = (ImageView) v.findViewById(R.id.prevButton);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        return v;
        
    }
    /**
     * Ignored on the last page; otherwise swaps the indicator highlight, redraws title, image and
     * text, always shows previous since any later page can go back, and hides next once page 1 is
     * reached.
     */
    private void nextPage() {
        if (mCurrentPage == 1) {
        } else {
            pageIndicators[mCurrentPage].setImageResource(R.drawable.small_paging_off);
            mCurrentPage++;
            pageIndicators[mCurrentPage].setImageResource(R.drawable.small_paging_on);
            instructionTitle.setText(descriptionTitles[mCurrentPage]);
            instructionImageView.setImageResource(imageResource[mCurrentPage]);
            descriptionTextView.setText(description[mCurrentPage]);
            prevButton.setVisibility(View.VISIBLE);
            if (mCurrentPage == 1) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of nextPage: ignored on page 0, always shows next after moving back, and hides
     * previous on reaching page 0.
     */
    private void prevPage() {
        
        if (mCurrentPage == 0) {
        } else {
            pageIndicators[mCurrentPage].setImageResource(R.drawable.small_paging_off);
            mCurrentPage--;
            pageIndicators[mCurrentPage].setImageResource(R.drawable.small_paging_on);
            instructionTitle.setText(descriptionTitles[mCurrentPage]);
            instructionImageView.setImageResource(imageResource[mCurrentPage]);
            descriptionTextView.setText(description[mCurrentPage]);
            nextButton.setVisibility(View.VISIBLE);
            if (mCurrentPage == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Implementation of the View.OnClickListener interface for the main layout
     * components
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks are separate ifs, but each compares against a different button field, so
            // a click runs only its own action.
            if (v == backButton) {
                mActivity.finishActivity();
            } if (v == infoButton) {
                mActivity.presentInformationActivity();
            }
            if (v == nextButton) {
                nextPage();
            }
            if (v == prevButton) {
                prevPage();
            }
            
        }
    };

    /**
     * Right swipe goes back and left swipe goes forward; both report the fling handled even when
     * the page is already at an end and nothing changes.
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

    private void setImageView(View v) {
        // Indicator order must match the titles, texts and images filled below, since all share
        // mCurrentPage as index.
        pageIndicators = new ImageView[2];
        pageIndicators[0] = (ImageView) v.findViewById(R.id.page_indicate_1);
        pageIndicators[1] = (ImageView) v.findViewById(R.id.page_indicate_2);
    }

    private void setDescriptions() {
        description = new String[2];
        description[0] = getResources().getString(R.string.Sleep_Tracker_Instruction_1);
        description[1] = getResources().getString(R.string.Sleep_Tracker_Instruction_2);
    }

    private void setDescriptionTitles() {
        descriptionTitles = new String[2];
        descriptionTitles[0] = getResources().getString(R.string.Connection_to_unit);
        descriptionTitles[1] = getResources().getString(R.string.Placement);
    }

    private void setImageResource() {
        imageResource = new int[2];
        imageResource[0] = R.drawable.instruction_connection;
        imageResource[1] = R.drawable.instruction_placement;
    }

    /**
     * Detects swipes across a view.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        /**
         * Built when the listener is constructed, using whatever mActivity holds at that moment as
         * its context.
         */
        private final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureListener());

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's answer, so the view keeps receiving a gesture only while the
            // callbacks below report it handled.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Default callbacks report the swipe unhandled; only left and right are overridden in this
         * fragment, so vertical swipes return false.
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

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Distance is in pixels and velocity in pixels per second, so the swipe needed varies
             * with screen density.
             */
            private static final int SWIPE_THRESHOLD = 20;
            private static final int SWIPE_VELOCITY_THRESHOLD = 20;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes onTouch return true, which keeps the
                // following move and up events coming so onFling can fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are reported handled too, so a tap on these views is consumed.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d("OnSwipeTouchListener","onFling");
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger axis decides direction: from (100,200) to (60,210), diffX = -40
                    // and diffY = 10, so the horizontal branch runs; 40 exceeds 20 and, with
                    // enough speed, onSwipeLeft moves to the next page.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                result = onSwipeRight();
                            } else {
                                result = onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                result = onSwipeBottom();
                            } else {
                                result = onSwipeTop();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Any exception, such as a null start event, is printed and the fling is
                    // reported unhandled.
                    exception.printStackTrace();
                }
                return result;
            }
        }
    }
}
