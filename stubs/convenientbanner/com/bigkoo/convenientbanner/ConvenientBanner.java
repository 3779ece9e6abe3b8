// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry here serves.
// A ViewPager of pages made by a CBViewHolderCreator, with page dots, timed turning and page clicks.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.b.b_2;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> data = new ArrayList<>();
    private int[] indicatorIds;
    private boolean manualTurning = true;
    private boolean canLoop = true;
    private long turningTime;
    private boolean turning;
    private b_2 clickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= data.size()) next = canLoop ? 0 : pager.getCurrentItem();
            pager.setCurrentItem(next);
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator();
            }
        });
    }

    // Sets the pages: one view of creator.getLayoutId() per item, filled by the creator's holder.
    public ConvenientBanner<T> a(final CBViewHolderCreator creator, List<T> items) {
        data = new ArrayList<>(items);
        pager.setAdapter(new PagerAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = LayoutInflater.from(getContext()).inflate(creator.getLayoutId(), container, false);
                Holder<T> holder = creator.createHolder(view);
                holder.updateUI(data.get(position));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) clickListener.a(position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // The count equals the number of items, so only the timer loops, by jumping back
                // to page 0, and a swipe never wraps round; in loop mode ConvenientBanner lets a
                // swipe go on from the last page to the first.
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        showIndicator();
        return this;
    }

    // Page dots: {unfocused, focused} drawables.
    public ConvenientBanner<T> a(int[] ids) {
        indicatorIds = ids;
        showIndicator();
        return this;
    }

    public void a(boolean manualTurning) {
        // The flag is stored but never read, so pages can always be swiped by hand;
        // ConvenientBanner can switch hand swiping off.
        this.manualTurning = manualTurning;
    }

    public void b(boolean canLoop) {
        this.canLoop = canLoop;
    }

    // Turns to the next page every turningTime ms.
    public void a(long turningTime) {
        // Turning goes on while the banner is touched; ConvenientBanner stops it when a finger
        // touches down and starts it again when the finger lifts.
        this.turningTime = turningTime;
        turning = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, turningTime);
    }

    public void a(b_2 listener) {
        clickListener = listener;
    }

    private void showIndicator() {
        indicator.removeAllViews();
        if (indicatorIds == null || indicatorIds.length < 2) return;
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(indicatorIds[i == pager.getCurrentItem() ? 1 : 0]);
            indicator.addView(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
