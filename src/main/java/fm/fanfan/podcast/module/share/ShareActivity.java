package fm.fanfan.podcast.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import fm.fanfan.podcast.R;
import fm.fanfan.podcast.entity.ShareInfo;

import java.util.ArrayList;

/**
 * Shows the title to share with a Share button. Share sends the title and the images' URLs
 * through the system chooser and returns RESULT_OK with "Shareed" true and "shareIndex" 0 (the
 * chooser is the only share target); leaving with back returns RESULT_CANCELED.
 */
public class ShareActivity extends Activity {

    private static final String EXTRA_LIST = "shareList";
    private static final String EXTRA_TITLE = "shareTitle";

    public static void start(Activity activity, ArrayList<ShareInfo> list, String title, int requestCode) {
        Intent intent = new Intent(activity, ShareActivity.class);
        // Goes in as a Serializable ArrayList, so every ShareInfo in it must be Serializable.
        intent.putExtra(EXTRA_LIST, list);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        @SuppressWarnings("unchecked")
        final ArrayList<ShareInfo> list = (ArrayList<ShareInfo>) getIntent().getSerializableExtra(EXTRA_LIST);
        ((TextView) findViewById(R.id.share_title)).setText(title);
        findViewById(R.id.share_button).setOnClickListener(v -> share(title, list));
    }

    private void share(String title, ArrayList<ShareInfo> list) {
        // For example, title T with two images shares "T\nurl1\nurl2".
        StringBuilder text = new StringBuilder(title);
        for (ShareInfo info : list) {
            text.append('\n').append(info.getBigImgUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser opens and this activity finishes right away. RESULT_OK means the chooser was
        // shown, not that anything was sent.
        startActivity(Intent.createChooser(send, title));

        Intent result = new Intent();
        // The caller reads these keys by name, spelling included.
        result.putExtra("Shareed", true);
        result.putExtra("shareIndex", 0);
        // Set before finish, so it is the result the caller receives.
        setResult(RESULT_OK, result);
        finish();
    }
}
