/*
 * Inflates a tweet row with the date and hour, joined by a space, above the text.
 */
package br.com.cyrorel.triunfoconcepa.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.R;
import br.com.cyrorel.triunfoconcepa.data.Tweet;

/**
 * One tweet: date and hour above the text. resumo keeps the text to three lines (home).
 */
public class TweetView extends LinearLayout {

    public TweetView(Context context, Tweet tweet, boolean resumo) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_d_tweet, this);

        TextView code = (TextView) findViewById(R.id.v_tweet_code);
        TextView desc = (TextView) findViewById(R.id.v_tweet_desc);

        code.setText(tweet.getDataEx() + " " + tweet.getHoraEx());
        desc.setText(tweet.getText());
        // When resumo is false the text keeps the layout's own line settings.
        if (resumo) {
            // Three lines with END ellipsize cut longer text after the third line and end it with
            // an ellipsis.
            desc.setMaxLines(3);
            desc.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
