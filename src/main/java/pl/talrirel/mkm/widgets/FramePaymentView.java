/*
 * Shows a frame layout with two parts, a red frame and a black frame, which init fills from HTML
 * string resources. Links in the red text are swapped for spans that open an email composer
 * addressed to the link's URL. The red frame is hidden on a timer started during construction. A
 * tap on the black frame opens WebViewActivity with URL and NAME extras. All three constructors
 * call init, so every way of creating the view gets the same setup.
 */
package pl.talrirel.mkm.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.WebViewActivity;
import pl.tallatia.api.util.Log;

public class FramePaymentView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = FramePaymentView.class.getSimpleName();

    /**
     * Delay in milliseconds before the red frame is hidden; 8000 hides it eight seconds after init
     * posts the task.
     */
    private static final long TIME_VISIBLE_RED_FRAME = 8000;

    private FrameLayout redFame;
    private RelativeLayout blackFame;

    private TextView tvBlackText;
    private TextView tvRedText;

    public FramePaymentView(Context context) {
        super(context);
        init();
    }

    public FramePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FramePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * inflate must run first, because it attaches frame_view to this view and only then can
     * findViewById fill the fields that the text setup and the hide task use.
     */
    private void init() {
        inflate(getContext(), R.layout.frame_view, this);
        redFame = (FrameLayout) findViewById(R.id.redFame);
        blackFame = (RelativeLayout) findViewById(R.id.blackFame);
        tvBlackText = (TextView) findViewById(R.id.tvBlackText);
        tvRedText = (TextView) findViewById(R.id.tvRedText);
        initBlackText();
        initRedText();
        startTaskHideRedFrame();
    }

    private void initBlackText() {
        tvBlackText.setText(Html.fromHtml(getContext().getString(R.string.text_for_black_frame)));
        blackFame.setOnClickListener(this);
    }

    private void initRedText() {
        CharSequence text = Html.fromHtml(getContext().getString(R.string.text_for_red_frame));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        int size = text.length();
        // getSpans returns an array, so adding and removing spans on the builder inside the loop
        // does not disturb the iteration.
        for (final URLSpan span : spannableStringBuilder.getSpans(0, size, URLSpan.class)) {
            Log.i(TAG, span.getURL());
            makeMailClickable(spannableStringBuilder, span);
        }
        tvRedText.setText(spannableStringBuilder);
        tvRedText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void startTaskHideRedFrame() {

        // The Handler posts to the looper of the thread that builds the view; GONE also frees the
        // frame's space in the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                redFame.setVisibility(GONE);
            }
        }, TIME_VISIBLE_RED_FRAME);
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the black frame only, the one view that registers this listener.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("URL", "http://masterpass.pl");
        intent.putExtra("NAME", getContext().getString(R.string.navigation_drawer_about_masterpass));
        getContext().startActivity(intent);
    }

    /**
     * The new span covers the same start and end with the same flags. The URLSpan is removed
     * because it is also a ClickableSpan, and LinkMovementMethod would then fire both on a tap,
     * opening the URL as well as the mail.
     */
    private void makeMailClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                sendMail(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private void sendMail(String URL) {
        try {

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            final PackageManager pm = getContext().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
            ResolveInfo best = null;
            // When several activities match, the last one wins; when none match, no class is set
            // and the system chooses a handler for the intent.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            if (best != null)
                shareIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

            shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{URL});
            shareIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{"complaints@mail.example"});
            getContext().startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{URL});
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{"complaints@mail.example"});
            getContext().startActivity(Intent.createChooser(emailIntent, ""));
        }
    }
}
