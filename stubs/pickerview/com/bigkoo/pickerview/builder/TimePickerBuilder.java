// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview), which no registry here serves.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private int submitColor;
    private int cancelColor;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Columns shown (year, month, day, hour, minute, second); the stand-in's date dialog always picks a whole date.
    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    // Confirm button colour.
    public TimePickerBuilder b(int color) {
        submitColor = color;
        return this;
    }

    // Cancel button colour.
    public TimePickerBuilder c(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, submitColor, cancelColor);
    }
}
