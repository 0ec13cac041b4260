/*
 * Hosts a WebFragment for a page. Companion.createIntent writes the title, url and close flag into
 * an intent. onCreate reads them back under the same keys and places a new WebFragment built from
 * them in web_fragment_container.
 */
package com.fentazo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fentazo.app.R;
import com.fentazo.app.base.BaseNetworkActivity;
import com.fentazo.app.fragments.WebFragment;

public final class WebActivity extends BaseNetworkActivity {

    public static final WebActivity.Companion Companion = new WebActivity.Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        // A missing url or title comes back null and is handed to the fragment unchanged; the
        // close flag defaults to false.
        String url = this.getIntent().getStringExtra("url");
        String title = this.getIntent().getStringExtra("title");
        boolean shouldClose = this.getIntent().getBooleanExtra("shouldCloseWhenErrorReceived", false);

        // replace swaps out any fragment already in the container, and the transaction is
        // committed at once.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.web_fragment_container, WebFragment.Companion.newInstance(url, title, shouldClose)).commit();
    }

    public static final class Companion {
        /**
         * The extra keys here must match the ones onCreate reads.
         */
        public static Intent createIntent(Context context, String title, String url, boolean shouldCloseWhenErrorReceived) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("shouldCloseWhenErrorReceived", shouldCloseWhenErrorReceived);
            return intent;
        }

        /**
         * Only bit 8 of mask is checked: mask 8 forces the flag to false whatever was passed, and
         * mask 0 keeps the value given. The marker argument is not used.
         */
        public static Intent create$default(WebActivity.Companion companion, Context context, String title, String url, boolean shouldCloseWhenErrorReceived, int mask, Object marker) {
            if ((mask & 8) != 0) {
                shouldCloseWhenErrorReceived = false;
            }

            return companion.createIntent(context, title, url, shouldCloseWhenErrorReceived);
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
