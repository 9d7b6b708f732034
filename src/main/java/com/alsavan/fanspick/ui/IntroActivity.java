package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.balysv.materialripple.MaterialRippleLayout;

/**
 * A UI that is shown the first time a user opens the app and can
 * then be shown again from the menu.
 */
public class IntroActivity extends BaseActivity {

    /**
     * the tag to identify the class from logcat
     */
    private String TAG = getClass().getSimpleName();
    /**
     * The viewflipper implemented to switch between images of the app
     */
    private ViewFlipper mIntroSlider;
    /**
     * the imageviews for the right and left pointing arrows
     */
    private ImageView arrowRight, arrowLeft;
    /**
     * the amount of views the viewflipper has; the position counter starts at 0.
     */
    private int maxViews = 5;
    /**
     * used to set the current position of the viewflipper.
     */
    private int view = 0;
    /**
     * used to check whether the user has pressed the item in the menu to display this class.
     */
    private Boolean mFromMenuBoolean;

    float lastX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_ui);

        DataModel.getInstance().setCurrentActivity(this, IntroActivity.class);

        Intent i = getIntent();
        mFromMenuBoolean = i.getBooleanExtra(Values.INTRO_MENU, false);

        // When neither the first launch nor a menu request applies, the intro is skipped and login
        // opens instead; onCreate still runs to the end, so the views below are set up even though
        // the activity is finishing.
        if (!DataModel.getInstance().getFirstOpened() && !mFromMenuBoolean) {
            Intent j = new Intent(this, LoginActivity.class);
            startActivity(j);
            finish();
        } else {
            // Clearing the flag here means the intro shows on its own only once; later visits need
            // the menu extra.
            DataModel.getInstance().setFirstOpened(false);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mIntroSlider = (ViewFlipper) findViewById(R.id.intro_pages);

        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        // The slider starts on the first page, so there is nothing to go back to yet.
        arrowLeft.setVisibility(View.INVISIBLE);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view--;

                // With maxViews 5, any position below 4 has a page after it, so the right arrow is
                // shown again.
                if (view < maxViews - 1) {
                    arrowRight.setVisibility(View.VISIBLE);
                }

                if (view == 0) {
                    arrowLeft.setVisibility(View.INVISIBLE);
                }

                // A press on the first page drives the counter to -1; it is put back to 0 without
                // flipping, because showPrevious would wrap round to the last page.
                if (view == -1) {
                    view = 0;
                } else {
                    mIntroSlider.showPrevious();
                }
            }
        });

        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view++;

                if (view > 0) {
                    arrowLeft.setVisibility(View.VISIBLE);
                }

                if (view == maxViews - 1) {
                    arrowRight.setVisibility(View.INVISIBLE);
                }

                // A press past the last page (counter 5 with maxViews 5) is undone without
                // flipping, because showNext would wrap round to the first page.
                if (view == maxViews) {
                    view = maxViews - 1;
                } else {
                    mIntroSlider.showNext();
                }
            }
        });

        MaterialRippleLayout appButton = (MaterialRippleLayout) findViewById(R.id.app_button);
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Return to wherever the intro was opened from: the menu when requested from
                // there, otherwise login.
                if (mFromMenuBoolean) {
                    Intent i = new Intent(IntroActivity.this, MenuActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(IntroActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * This overrides the touch method to determine what the user was doing with their finger.
     * They are using ACTION_DOWN and ACTION_UP to determine whether the user has swiped right or left
     * on the screen when the onScreen display should change.
     *
     * @param touchevent the information collected from the users finger being on the screen.
     * @return boolean representing if the event has been handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        // The swipe direction is judged only by the x of the down and up events; any horizontal
        // difference counts, however small.
        switch (touchevent.getAction()) {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN: {
                lastX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = touchevent.getX();

                // if left to right sweep event on screen
                if (lastX < currentX) {

                    // Same page and arrow rules as the left arrow click, so taps and swipes keep
                    // one shared position counter.
                    view--;

                    if (view < maxViews - 1) {
                        arrowRight.setVisibility(View.VISIBLE);
                    }

                    if (view == 0) {
                        arrowLeft.setVisibility(View.INVISIBLE);
                    }

                    if (view == -1) {
                        view = 0;
                    } else {
                        mIntroSlider.showPrevious();
                    }
                }

                // if right to left sweep event on screen
                if (lastX > currentX) {

                    // Same page and arrow rules as the right arrow click.
                    view++;

                    if (view > 0) {
                        arrowLeft.setVisibility(View.VISIBLE);
                    }

                    if (view == maxViews - 1) {
                        arrowRight.setVisibility(View.INVISIBLE);
                    }

                    if (view == maxViews) {
                        view = maxViews - 1;
                    } else {
                        mIntroSlider.showNext();
                    }
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
