package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedChangeForwarder(Chip chip) {
        this.chip = chip;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The change goes to the chip's own listener held in s. Nothing happens while none is set.
        CompoundButton.OnCheckedChangeListener listener = this.chip.s;
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
