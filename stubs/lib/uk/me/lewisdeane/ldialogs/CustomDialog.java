// Stand-in for CustomDialog of the ldialogs library (not on Maven Central): title, content or custom view, confirm and cancel buttons.
package uk.me.lewisdeane.ldialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends BaseDialog {

    public interface ClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    private final Builder builder;
    private ClickListener clickListener;

    private CustomDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setPadding(32, 32, 32, 16);
        title.setTextSize(builder.titleTextSize);
        if (builder.titleColor != null)
            title.setTextColor(builder.titleColor);
        if (builder.titleAlignment == Alignment.CENTER)
            title.setGravity(Gravity.CENTER_HORIZONTAL);
        setCustomTitle(title);
        if (builder.content != null)
            setMessage(builder.content);
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener == null)
                    return;
                if (which == BUTTON_POSITIVE)
                    clickListener.onConfirmClick();
                else
                    clickListener.onCancelClick();
            }
        };
        setButton(BUTTON_POSITIVE, builder.positiveText, onClick);
        if (builder.negativeText != null)
            setButton(BUTTON_NEGATIVE, builder.negativeText, onClick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null && builder.contentTextSize > 0)
            message.setTextSize(builder.contentTextSize);
        Button positive = getButton(BUTTON_POSITIVE), negative = getButton(BUTTON_NEGATIVE);
        if (builder.buttonTextSize > 0) {
            positive.setTextSize(builder.buttonTextSize);
            negative.setTextSize(builder.buttonTextSize);
        }
        if (builder.negativeColor != 0)
            negative.setTextColor(getContext().getResources().getColor(builder.negativeColor));
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCustomView(View view) {
        setView(view);
    }

    public static class Builder {
        final Context context;
        final String title;
        final String positiveText;
        String negativeText;
        String content;
        Integer titleColor;
        int negativeColor;
        int titleTextSize = 20, contentTextSize, buttonTextSize;
        Alignment titleAlignment;

        public Builder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder negativeText(int negativeTextRes) {
            return negativeText(context.getString(negativeTextRes));
        }

        public Builder negativeColor(int negativeColorRes) {
            this.negativeColor = negativeColorRes;
            return this;
        }

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder titleAlignment(Alignment titleAlignment) {
            this.titleAlignment = titleAlignment;
            return this;
        }

        public Builder titleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder contentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder buttonTextSize(int size) {
            this.buttonTextSize = size;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
