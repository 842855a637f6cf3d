/*
 * Holds one push-notification row: the text shown for it and whether its switch is on. Both values
 * can be changed through plain getters and setters.
 */
package com.selbenix.moudle.w10;

public class PushEntity {
    private String name;
    private boolean checked;

    public PushEntity(String name,boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
