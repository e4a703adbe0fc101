/*
 * Groups three PhotoDO slots as one row of three photos; each slot is set independently and stays
 * null until set, so a reader must handle any empty slot.
 */
package com.obvono.android.dataobject;

public class ThreeGridPhotoDO {
    private PhotoDO photo1;
    private PhotoDO photo2;
    private PhotoDO photo3;

    public PhotoDO getPhoto1() {
        return photo1;
    }

    public void setPhoto1(PhotoDO photo1) {
        this.photo1 = photo1;
    }

    public PhotoDO getPhoto2() {
        return photo2;
    }

    public void setPhoto2(PhotoDO photo2) {
        this.photo2 = photo2;
    }

    public PhotoDO getPhoto3() {
        return photo3;
    }

    public void setPhoto3(PhotoDO photo3) {
        this.photo3 = photo3;
    }
}
