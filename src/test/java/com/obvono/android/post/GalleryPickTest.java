/*
 * Follows the home screen's camera button through the custom gallery to the upload screen.
 * gallery() seeds two photos, and the test checks the second one and picks the create-post entry
 * under Next. It then checks that only that photo's path travels in the ImageArray extra and that
 * the upload screen lists one photo. Finally, the upload screen's location field takes a place
 * chosen through the picker.
 */
package com.obvono.android.post;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvono.android.R;
import com.obvono.android.shared_gallrey.CustomGalleryViewPagerActivity;
import com.obvono.android.shared_gallrey.SelectedImagesActivity;
import com.obvono.android.user.UserHomeNavigationActivity;

import android.support.v7.view.menu.ActionMenuItemView;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home's camera button opens the device gallery; the checked photos go on to the upload screen. */
public class GalleryPickTest extends PostJobTest {

    @Test
    public void cameraButtonPicksPhotosFromTheGallery() throws Exception {
        parentWithKid();
        File park = photo("park.png"), beach = photo("beach.png");
        gallery(park, beach);
        UserHomeNavigationActivity home = home();
        home.findViewById(R.id.zuzucam_action_button).performClick();
        Intent started = nextStarted();
        assertEquals(CustomGalleryViewPagerActivity.class.getName(), started.getComponent().getClassName());

        CustomGalleryViewPagerActivity gallery = (CustomGalleryViewPagerActivity) app.start(started);
        RecyclerView photos = gallery.findViewById(R.id.photos_recycler_view);
        // The adapter holds one item per file given to gallery(): two here.
        assertEquals(2, photos.getAdapter().getItemCount());
        ((CheckBox) photos.getChildAt(1).findViewById(R.id.selectCheckBox)).performClick();
        // "Next" shows once a photo is checked; its submenu offers "Create post".
        ActionMenuItemView nextButton = (ActionMenuItemView) withText(gallery.getWindow().getDecorView(), "Next");
        assertTrue(nextButton.isShown());
        // Passes the create-post submenu item straight to onOptionsItemSelected, without opening
        // the submenu.
        gallery.onOptionsItemSelected(nextButton.getItemData().getSubMenu().findItem(R.id.create_post));

        Intent next = nextStarted();
        // ImageArray is a bracketed string of paths. Row 1 was checked, so it holds only beach's
        // path, the second file passed to gallery().
        assertEquals("[" + beach.getPath() + "]", next.getStringExtra("ImageArray"));
        SelectedImagesActivity selected = (SelectedImagesActivity) app.start(next);
        assertEquals(1, ((RecyclerView) selected.findViewById(R.id.selected_photos_recycler_view)).getAdapter().getItemCount());

        // Tapping the location field starts the place picker that pickPlace then completes and
        // returns.
        selected.findViewById(R.id.location_edit_text).performClick();
        pickPlace(selected, "Cubbon Park", "Kasturba Road", "12.97", "77.59");
        assertEquals("Cubbon Park", ((EditText) selected.findViewById(R.id.location_edit_text)).getText().toString());
    }
}
