/*
 * Shows a list of items as an endless, auto-scrolling image carousel. setData stores the items and
 * rebuilds the whole view tree: one SimpleDraweeView per item (a second set when there are exactly
 * two items), plus either a row of dots or, from ten items up, a page-count text bar. The
 * ViewPager adapter reports a huge page count and maps each position back to a view with a modulo,
 * loading the image through Fresco when a page is instantiated. A single-thread scheduler bumps
 * currentPosition under a lock on the ViewPager and posts to a Handler that moves the pager, while
 * onPageSelected writes the same counter back and updates the indicator. The timer is stopped
 * before each rebuild, and together with pending messages on detach.
 */
package com.drasatia.frame.slide;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.welnonor.smartalarm.R;
import com.drasatia.frame.annotation.ImageUrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drasatia.frame.slide.animator.TransformerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 幻灯片控件
 *
 * @param <T> model类型
 */
public class SlideView<T> extends FrameLayout {
    /**
     * 列数，默认是2，也就是显示宽的二分之一
     */
    private int widthDivisor;
    /**
     * 高相对于宽的倍数，默认1，也就是要显示矩形
     * 1 标识宽高一样
     * 2 表示 宽：高 = 1：2
     */
    private int heightMultiplier;
    /**
     * 轮播时间，单位秒，默认3秒
     */
    private int intervalSeconds;
    /**
     * 正常的指示器图片
     */
    private int normalDotResId;
    /**
     * 选中的指示器图片
     */
    private int selectedDotResId;
    /**
     * 占位图片
     */
    private int placeholderResId;

    /**
     * Set by setData; item i backs view i, and with exactly two items also view i + 2.
     */
    private List<T> items;

    private Context context;

    /**
     * Size of items, and it picks the mode: 1 gives a static single page, 2 gets duplicated views,
     * and 10 or more switches to the text indicator.
     */
    private int pageCount;

    private boolean useTextIndicator;

    /**
     * 用于实现前端滚动的计数器
     */
    private int currentPosition = 0;
    /**
     * Text指示器
     */
    private TextView indicatorText;
    /**
     * text指示器的文字颜色
     */
    private int textColor;

    /**
     * text指示器的背景颜色
     */
    private int textBackgroundColor;

    private ViewPager viewPager;


    /**
     * Item点击监听器， 监听Item点击事件
     */
    private OnItemClickListener<T> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    private ScheduledExecutorService scheduler;

    /**
     * Created without a Looper, so it runs on the thread that constructs the view. Each message
     * from AutoScrollTask has what = 0, and it moves the pager to the counter the task just
     * incremented.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentPosition);
        }
    };

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readStyledAttributes(attrs);
    }

    private Type getType() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType actualType = (ParameterizedType) type;
        return actualType.getActualTypeArguments()[0];
    }

    /**
     * 获取真正的url数据
     */
    private String getImageUrl(T t) {
        // 如果数据是String，那么就是图片的URL数据
        if (t instanceof String) {
            return (String) t;
        }
        // 如果是其他类型的数据，使用ImageUrl注解
        Field[] fields = t.getClass().getDeclaredFields();
        // Only fields declared on the item's own class are scanned, and the first annotated one
        // wins. Its value is cast to String. The result is null when no field carries the
        // annotation or the read fails; setImageLoader then leaves that view unloaded.
        String url = null;
        for (Field field : fields) {
            if (field.isAnnotationPresent(ImageUrl.class)) {
                // 先获取url
                try {
                    field.setAccessible(true);
                    url = (String) field.get(t);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return url;
            }
        }

        return url;
    }

    /**
     * 读取属性
     */
    private void readStyledAttributes(AttributeSet attrs) {

        // The TypedArray must be recycled after reading. Resource ids default to 0, meaning none;
        // a 0 placeholder makes setImageLoader skip placeholder and failure images.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideView, 0, 0);
        widthDivisor = a.getInteger(R.styleable.SlideView_widthDivisor, 2);
        heightMultiplier = a.getInteger(R.styleable.SlideView_heightMultiplier, 1);
        intervalSeconds = a.getInteger(R.styleable.SlideView_intervalSeconds, 3);
        normalDotResId = a.getResourceId(R.styleable.SlideView_normalDot, 0);
        selectedDotResId = a.getResourceId(R.styleable.SlideView_selectedDot, 0);
        placeholderResId = a.getResourceId(R.styleable.SlideView_placeholder, 0);
        // ARGB defaults: 0x40000000 is black at a quarter opacity behind opaque white 0xffffffff
        // text.
        textBackgroundColor = a.getColor(R.styleable.SlideView_textBackgroundColor, 0x40000000);
        textColor = a.getColor(R.styleable.SlideView_textColor, 0xffffffff);
        a.recycle();
    }

    private void buildViews() {
        // A rebuild must not leave an old timer ticking against the new pager, so the scheduler is
        // shut down first.
        stopScheduler();

        this.removeAllViews();

        //1：创建根布局
        RelativeLayout pictureLayout = new RelativeLayout(context);

        //获取屏幕宽度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The carousel always spans the full screen width and only the height follows the
        // attributes. For example, a 1080 px screen with divisor 2 and multiplier 1 gives width
        // 540 and a 1080 x 540 layout. widthDivisor must be nonzero.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        //计算ImageView宽度,占屏幕宽度的1/widthDivisor
        int width = screenWidth / widthDivisor;
        //计算图片实际高度
        int height = width * heightMultiplier;
        //改变根布局参数，放进去图片
        pictureLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, height));

        //2：在pictureLayout内，再创建ViewPage，作为放置图片的画廊
        viewPager = new ViewPager(context);
        //设置ViewPage布局参数,假设viewpage高度已经跟pictureLayout一样了
        RelativeLayout.LayoutParams pictureParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(pictureParam);

        //增加底部，放置顺序的布局
        LinearLayout dotLayout = new LinearLayout(context);

        //布局参数
        RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        dotLayout.setPadding(0, 12, 0, 12);
        dotLayout.setLayoutParams(dotLayoutParams);

        //图片控件和指示器控件
        List<SimpleDraweeView> views = new ArrayList<SimpleDraweeView>();
        List<View> dots = new ArrayList<View>();

        // Each click listener captures the real item and its index, so clicks report
        // 0..pageCount-1 whatever pager position is showing.
        for (int i = 0; i < pageCount; i++) {
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.setTag(getImageUrl(items.get(i)));
            imageView.setOnClickListener(new ItemViewClickListener(items.get(i), i));

            views.add(imageView);

            if (!useTextIndicator) {
                ImageView dot = new ImageView(context);

                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(24, 24);
                params3.leftMargin = 4;
                params3.rightMargin = 4;
                //指示器
                dotLayout.addView(dot, params3);

                dots.add(dot);
            }

        }

        // The adapter reuses one view object per index and detaches it before re-adding it. With
        // only two views, the pages on both sides of the current one would map to the same view.
        // Four views keep neighbours distinct; the extra two share items and indexes with the
        // first two.
        if (2 == pageCount) {
            for (int i = 0; i < pageCount; i++) {
                SimpleDraweeView imageView = new SimpleDraweeView(context);
                imageView.setTag(getImageUrl(items.get(i)));
                imageView.setOnClickListener(new ItemViewClickListener(items.get(i), i));

                views.add(imageView);
            }
        }

        pictureLayout.addView(viewPager);
        if (useTextIndicator) {
            indicatorText = new TextView(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorText.setPadding(20, 12, 20, 12);
            indicatorText.setLayoutParams(textParams);
            indicatorText.setBackgroundColor(textBackgroundColor);
            indicatorText.setTextColor(textColor);

            // The text always starts at page 1; onPageSelected rewrites it as "第k/N页" on each page
            // change.
            indicatorText.setText("第1/" + pageCount + "页");
            indicatorText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            pictureLayout.addView(indicatorText);

        } else {
            pictureLayout.addView(dotLayout);
        }
        this.addView(pictureLayout);

        viewPager.setFocusable(true);
        // Uses whatever transformer TransformerFactory returns for choice 5.
        viewPager.setPageTransformer(true, TransformerFactory.create(5));
        viewPager.setAdapter(new SlidePagerAdapter(views));
        // A single page gets no page listener and no timer, so it neither scrolls nor updates its
        // dot.
        if (1 == pageCount) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.addOnPageChangeListener(new PageChangeListener(dots));
            // Starts far from both ends of the adapter's Integer.MAX_VALUE range, so swiping
            // either way has room. The listener is added first so this jump is reported to
            // onPageSelected. With three items, 1073741823 % 3 = 0, so the first item is shown.
            viewPager.setCurrentItem(1073741823);
            startAutoScroll();
        }

    }


    /**
     * Auto-scroll messages all use what = 0, so this clears every queued page move.
     */
    private void releaseHandler() {
        if (autoScrollHandler != null) {
            // 移除未处理的消息
            autoScrollHandler.removeMessages(0);
        }
    }

    private void startAutoScroll() {

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // The first tick comes after 1 second, then one every intervalSeconds. A period of 0 makes
        // scheduleAtFixedRate throw, so intervalSeconds must be positive.
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1L,
                intervalSeconds, TimeUnit.SECONDS);

    }

    /**
     * Called on every instantiateItem. The URL comes from the view's tag, and passing the old
     * controller lets Fresco reuse it when the same view is reloaded.
     */
    private void setImageLoader(final SimpleDraweeView imageView) {
        final Object url = imageView.getTag();
        if (url == null) {
            return;
        }
        //绘制需要的图片
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url.toString()))
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .setOldController(imageView.getController())
                .build();
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(800)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The placeholder drawable also serves as the failure image.
        if (placeholderResId != 0) {
            hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(placeholderResId))
                    .setFailureImage(getResources().getDrawable(placeholderResId));
        }
        imageView.setHierarchy(hierarchyBuilder.build());
        imageView.setController(controller);
    }

    /**
     * Shutdown cancels the periodic task. The field is cleared because a shut-down executor
     * rejects new tasks, so startAutoScroll must create a fresh one.
     */
    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Null or empty input is ignored and keeps the previous content. Every other call rebuilds all
     * views and restarts the timer.
     */
    public void setData(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items = items;
        pageCount = items.size();
        useTextIndicator = pageCount >= 10;
        buildViews();
    }

    /**
     * The timer is stopped before purging, so later ticks don't refill the queue. Scrolling
     * resumes only through another setData.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScheduler();
        releaseHandler();
    }

    private class ItemViewClickListener implements View.OnClickListener {
        private T item;
        private int position;

        public ItemViewClickListener(T item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item, position);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        List<View> dots;

        public PageChangeListener(List<View> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Shares the lock with AutoScrollTask, which increments the same counter on the
            // scheduler thread.
            synchronized (viewPager) {
                currentPosition = arg0;
            }
            // Maps the endless position to an item. For example, 1073741824 % 3 = 1 gives the text
            // "第2/3页" or selects dot 1.
            int realIndex = arg0 % pageCount;

            if (useTextIndicator) {
                indicatorText.setText("第" + (realIndex + 1) + "/" + pageCount + "页");
            } else {
                for (int i = 0; i < dots.size(); i++) {
                    if (i == realIndex) {
                        dots.get(realIndex).setBackgroundResource(
                                selectedDotResId);
                    } else {
                        dots.get(i).setBackgroundResource(normalDotResId);
                    }
                }

            }

        }
    }

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Increments and posts under one lock so a concurrent onPageSelected cannot
            // interleave.
            synchronized (viewPager) {
                currentPosition++;
                autoScrollHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    private class SlidePagerAdapter extends PagerAdapter {

        List<SimpleDraweeView> pages;

        public SlidePagerAdapter(List<SimpleDraweeView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // One page reports a count of 1, so it cannot be swiped. Otherwise the count is
            // Integer.MAX_VALUE, and positions repeat through the views by modulo.
            if (1 == pageCount) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * 载入图片进去，用当前的位置 % 图片数目
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realIndex = 0;
            if (pageCount == 1) {
                realIndex = 0;
            } else if (pageCount == 2) {
                // Uses modulo 4 over the doubled views. For example, the start position 1073741823
                // leaves remainder 3, the second copy of item 1.
                realIndex = position % (pageCount * 2);
            } else {
                realIndex = position % pageCount;
            }
            // Java's % keeps the sign of the dividend, so a negative position would give a
            // negative index without this shift.
            if (realIndex < 0) {
                realIndex += pageCount;
            }
            SimpleDraweeView v = pages.get(realIndex);

            setImageLoader(v);
            // The same view may still sit in the pager from an earlier position because
            // destroyItem never removes it, and addView would fail on a view that already has a
            // parent.
            ViewParent vp = v.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(v);
            }
            container.addView(v);


            return v;
        }

        /**
         * 不移除视图，视图在instantiateItem中复用
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * Receives the clicked item and its index in the list passed to setData.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }
}
