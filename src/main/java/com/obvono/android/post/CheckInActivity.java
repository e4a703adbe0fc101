/*
 * Lets the signed-in user pick a place, optionally attach a photo, choose a date and save a
 * check-in, or an "event" when Helper.isPhoneBasedAuth() is true. onCreate loads the user's record
 * from the realtime database and opens the place picker at once. onActivityResult then fills the
 * form, loads a static map preview, shows the distance and starts PhotoTask, whose first place
 * photo is uploaded to storage so its download URL lands in placeProfilePic. checkIn picks the
 * sharing flags and createCheckIn validates the form, reads the user's connections, writes two
 * Firestore documents and opens the detail screen after a fixed delay. The fields place, latitude,
 * longitude, snapshotURL, placeProfilePic and loggedInUserDO are shared by these steps and filled
 * asynchronously, so later steps read whatever has arrived by then.
 */
package com.obvono.android.post;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.PlacePhotoResult;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.AfterLoginActivity;
import com.obvono.android.R;
import com.obvono.android.dataobject.CheckInByUserDO;
import com.obvono.android.dataobject.CheckInDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.post.imagefilters.ImageFilterActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.user.fragment.CheckInFragment;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.Session;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own Play Services connection listener, guide-view listener and Imageutils attachment
 * listener. The connection callbacks and onUserClicked are empty, so only the image callbacks do
 * work here.
 */
public class CheckInActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,GuideViewListener,Imageutils.ImageAttachmentListener
{
    /**
     * Compared in onActivityResult against the result code of the place picker. It must stay
     * distinct from the image request codes that are forwarded to imageutils there: 1000, 1001,
     * 3001, 3002 and 69.
     */
    private int PLACE_PICKER_REQUEST=1;
    /**
     * Built in onCreate. PhotoTask calls blocking await() on it from a background thread, so the
     * client has to be connected by the time a place photo is requested.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until the picker returns RESULT_OK. createCheckIn refuses to save while it is null, and
     * each upload path uses place.getId() as the storage folder name.
     */
    private Place place;
    /**
     * Static map image URL built from the chosen coordinates. It becomes the check-in's profile
     * picture whenever no photo upload has succeeded yet.
     */
    private String snapshotURL;
    /**
     * Download URL written by whichever upload succeeds: the automatic place photo, the user's own
     * image or uploadCustomPlacePhoto. The last success wins because all three write the same
     * storage object.
     */
    private String placeProfilePic;
    /**
     * Coordinates are kept as decimal strings made by string concatenation and parsed back with
     * Double.parseDouble wherever a distance is computed.
     */
    private String longitude;
    private String latitude;
    private ImageView placeHolderImage;
    /**
     * Drives image picking and forwards results to image_attachment and setAndUploadImage.
     * onActivityResult must pass it the image request codes.
     */
    Imageutils imageutils;
    /**
     * Both codes are forwarded to imageutils in onActivityResult; 3002 is the code used for the
     * result of ImageFilterActivity.
     */
    static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
    static final int REQ_CODE_FILTER_IMAGE = 3002;

    /**
     * Written on the UI thread in setAndUploadImage and read by UploadFileToServer on its
     * background thread.
     */
    Bitmap placeBitmap;

    /**
     * Stays null until the users lookup in onCreate returns. onActivityResult and createCheckIn
     * read its coordinates and profile fields, so they need that lookup to have finished.
     */
    private UserDO loggedInUserDO;
    /**
     * Created with the activity, so its delayed runnables run on the main thread and may touch
     * views and start activities.
     */
    private Handler handler = new Handler();
    /**
     * Image request code forwarded to imageutils in onActivityResult.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1001;

    private int CAMERA_IMAGE_REQUEST_CODE = 1000;

    RelativeLayout parentLayout;

    /**
     * Set on the first call to goToCheckInDetail so that repeated saves schedule only one
     * navigation and one finish().
     */
    private boolean navigatedToCheckInDetail=false;
    /**
     * Set to true by selectImage; here it is only printed.
     */
    boolean profile_pic_upload = false;
    /**
     * Last image URI delivered by Imageutils. cropImage and addImageFilters both work on it, so
     * one of the attachment callbacks must have run first.
     */
    private Uri mSelectedImageUri;
    /**
     * Setup order matters: the auth field is assigned before the users lookup dereferences the
     * current user, and the place picker is launched last, on top of the freshly committed form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the start time with the performance trace before super.onCreate, matching the
        // hooks in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.post.CheckInActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        parentLayout = findViewById(R.id.activity_main);
        initLilhive(parentLayout,this);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_activity_title);
        TextView title = findViewById(R.id.myActionBarTitle);
        imageutils = new Imageutils(this);
        // Each label and hint in this activity follows the same split: phone-based auth means
        // "event" wording, any other sign-in means "check in" wording.
        if(!Helper.isPhoneBasedAuth()) {
            title.setText("Check In");
        }
        else{
            title.setText("Create Event");
        }
        RelativeLayout back_button = findViewById(R.id.back_action_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView actionDone = findViewById(R.id.action_done);
        actionDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The View argument is passed on but checkIn ignores it; it only chooses the share
                // flags.
                checkIn(v);

            }
        });

        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed. Both the geo data API and the place detection API are
        // requested.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        // An explicit connect() is made here on top of the auto-managed connection.
        mGoogleApiClient.connect();
        // auth is inherited, not declared in this class. getCurrentUser() is dereferenced right
        // after, so a signed-in user is assumed.
        auth = FirebaseAuth.getInstance();
        // The fragment is committed asynchronously; the EditText and TextView lookups later in
        // this class run in callbacks that come after this transaction.
        CheckInFragment checkin = CheckInFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, checkin);
        fragmentTransaction.commit();
        // One-time read of users/<uid>. When the node is missing or the read is cancelled,
        // AfterLoginActivity is started without finishing this activity. Until the callback runs,
        // loggedInUserDO stays null.
        Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    loggedInUserDO = dataSnapshot.getValue(UserDO.class);
                }
                else{
                    startActivity(new Intent(getApplicationContext(),AfterLoginActivity.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                startActivity(new Intent(getApplicationContext(),AfterLoginActivity.class));
            }
        });
        // Opens the place picker at once. Cancelling it finishes the activity, because any result
        // other than RESULT_OK takes the finish() branch in onActivityResult.
        selectPlace(null);


    }
    /**
     * Usable as a click handler; the view is ignored. Any exception while building or starting the
     * picker intent is swallowed, so no picker appears and nothing is reported.
     */
    public void selectPlace(View view){
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch(Exception e) {
        }

    }
    /**
     * The connection callbacks below do nothing: a failed or suspended connection is not shown to
     * the user, and later photo requests simply fail.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         Log.d("RESULT_ACTIVITY",""+resultCode);
        // This branch does not return, so the image request code check below is still evaluated.
        // The codes never overlap, so only one branch acts.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                place = PlacePicker.getPlace(data, this);
                String toastMsg = String.format("%s", place.getName());
                // A place name holding both `"N` and `"E`, as in a degrees-minutes-seconds
                // coordinate such as `12°58'10"N 77°35'40"E`, is replaced by the place address
                // before it is shown.
                if(toastMsg.indexOf("\"N")>=0 && toastMsg.indexOf("\"E")>=0)
                {
                    toastMsg = place.getAddress().toString();
                }
                ((EditText)findViewById(R.id.placeNameEditText)).setText(toastMsg);
                ((EditText)findViewById(R.id.placeAddressEditText)).setText(place.getAddress());
                // Concatenation turns the double into its decimal text, for example 12.97 becomes
                // "12.97". These strings feed the map URL, the distance and the saved check-in.
                longitude = ""+place.getLatLng().longitude;
                latitude = ""+place.getLatLng().latitude;
                // The static map request is centred on the chosen point at zoom 17, 600x600
                // pixels, with one large labelled marker placed at the same coordinates.
                snapshotURL = "https://maps.googleapis.com/maps/api/staticmap?center="+latitude+","+longitude+"&zoom=17&scale=1&size=600x600&maptype=roadmap&format=png&visual_refresh=true&markers=size:large%7Ccolor:0xff820a%7Clabel:1%7C"+latitude+","+longitude;
                 // Glide first shows a half-size thumbnail, then the full image, and caches both
                 // the source and the transformed result on disk.
                 GlideApp.with(this).load(snapshotURL)
                         .fitCenter()
                         .thumbnail(0.5f)
                         .diskCacheStrategy(DiskCacheStrategy.ALL)
                         .into((ImageView) findViewById(R.id.checkin_map_image));



                // Distance from the user's stored home coordinates to the place, using unit 'K';
                // the text labels it km. It is scaled by 1.1 and then rounded. Example: 20.3
                // becomes 22.33 and then 22.0. Math.round returns a long that is stored back into
                // a double, so the text reads "22.0 km from your place". This needs loggedInUserDO
                // loaded with numeric coordinates.
                double distance=Helper.distance(Double.parseDouble(loggedInUserDO.getLatitude()),Double.parseDouble(loggedInUserDO.getLongitude()),Double.parseDouble(latitude),Double.parseDouble(longitude),'K');
                distance = distance*110/100;
                distance =  Math.round(distance);

                ((TextView)findViewById(R.id.checkin_distance)).setText(distance+" km from your place");
                ((TextView)findViewById(R.id.checkin_message)).setText(String.format("%s", place.getName()));
                // showIntroForce clears the stored state for "select_date_for_checkin", so the
                // date hint is shown after every successful pick.
                if(!Helper.isPhoneBasedAuth()) {
                    showIntroForce(findViewById(R.id.whenDateText), "select_date_for_checkin", "Tell us when you visited this place.", Focus.ALL, ShapeType.RECTANGLE);
                }
                else{
                    showIntroForce(findViewById(R.id.whenDateText), "select_date_for_checkin", "Select Event Date.", Focus.ALL, ShapeType.RECTANGLE);
                }
                // Runs after place is assigned, because the task reads place.getId() when it
                // executes.
                fetchPhoto();

            } else{
                // Any non-OK result from the picker, including back, closes the whole activity.
                finish();
            }
        }
        // Covers camera, gallery, editor, filter and the literal 69. imageutils then calls back
        // into image_attachment or setAndUploadImage.
        if (requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE || requestCode == REQ_CODE_CSDK_IMAGE_EDITOR || requestCode==69 || requestCode == REQ_CODE_FILTER_IMAGE) {
            imageutils.onActivityResult(requestCode, resultCode, data);
        }

    }



    /**
     * Callback from Imageutils with a freshly picked image. Only uri is used: a non-null URI is
     * stored and sent to startCropActivity, and a null one produces a toast.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {

        mSelectedImageUri=uri;
        Log.d("IMAGE_ATTACHMENT1",pictureType.toString());
        if(mSelectedImageUri!=null) {
            Log.d("Selected_image_uri", mSelectedImageUri.toString());
            startCropActivity(mSelectedImageUri);
        }
        else{
            Toast.makeText(CheckInActivity.this, "Select an image from the Gallery", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the returned bitmap and hides the placeholder, then always starts UploadFileToServer.
     * With a null bitmap that task only hides the progress dialog and reveals the placeholder.
     */
    @Override
    public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
        System.out.println("--- --- HERE "+profile_pic_upload);
        mSelectedImageUri = uri;
        placeBitmap = file;
        if (file!=null) {
            ((ImageView) findViewById(R.id.checkin_image)).setImageBitmap(file);
            ((ImageView) findViewById(R.id.no_image_place_holder)).setVisibility(View.GONE);

        }
        new UploadFileToServer().execute();

    }

    /**
     * Fetches one photo for a place off the UI thread. Subclasses supply onPostExecute; the width
     * and height given to the constructor cap the size of the scaled photo.
     */
    abstract class PhotoTask extends AsyncTask<String, Void, PhotoTask.AttributedPhoto> {

        private int mHeight;

        private int mWidth;

        public PhotoTask(int width, int height) {
            mHeight = height;
            mWidth = width;
        }

        /**
         * Loads the first photo for a place id from the Geo Data API.
         * The place id must be the first (and only) parameter.
         */
        @Override
        protected AttributedPhoto doInBackground(String... params) {
            // Exactly one parameter, the place id, is accepted; any other count returns null
            // without calling the API.
            if (params.length != 1) {
                return null;
            }
            final String placeId = params[0];
            AttributedPhoto attributedPhoto = null;

            // await() blocks until the metadata request finishes, which is only allowed because
            // doInBackground runs off the main thread.
            PlacePhotoMetadataResult result = Places.GeoDataApi
                    .getPlacePhotos(mGoogleApiClient, placeId).await();

            if (result.getStatus().isSuccess()) {
                try {
                    PlacePhotoMetadataBuffer photoMetadataBuffer = result.getPhotoMetadata();
                    // Only the first photo is used. The isCancelled check skips the download for a
                    // cancelled task, and the buffer is still released.
                    if (photoMetadataBuffer.getCount() > 0 && !isCancelled()) {
                        // Get the first bitmap and its attributions.
                        PlacePhotoMetadata photo = photoMetadataBuffer.get(0);
                        CharSequence attribution = photo.getAttributions();
                        // Load a scaled bitmap for this photo.
                        final Bitmap image = photo.getScaledPhoto(mGoogleApiClient, mWidth, mHeight)
                                .await().getBitmap();
                        // Views may only be changed on the UI thread, so the bitmap is posted
                        // there while this background thread goes on to build the result.
                        CheckInActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView)findViewById(R.id.checkin_image)).setImageBitmap(image);

                            }
                        });
                        // Assigned only after a successful download, so every failure path leaves
                        // the result null.
                        attributedPhoto = new AttributedPhoto(attribution, image);
                    }
                    // Release the PlacePhotoMetadataBuffer.
                    photoMetadataBuffer.release();
                }catch (Exception e)
                {

                }
            }
            // Null when the status is not a success, when there are no photos, when the task was
            // cancelled, or when an exception was swallowed before the assignment.
            return attributedPhoto;
        }

        /**
         * Holder for an image and its attribution.
         */
        class AttributedPhoto {

            /**
             * Stored alongside the bitmap, but fetchPhoto's onPostExecute reads only the bitmap.
             */
            public final CharSequence attribution;

            public final Bitmap bitmap;

            public AttributedPhoto(CharSequence attribution, Bitmap bitmap) {
                this.attribution = attribution;
                this.bitmap = bitmap;
            }
        }
    }
    /**
     * Starts PhotoTask for the current place. Its onPostExecute runs on the UI thread and uploads
     * the photo as PNG to image/hives/<placeId>/logo.png; a successful upload sets
     * placeProfilePic. When no photo comes back it reveals the no-image placeholder.
     */
    private void fetchPhoto() {
        // Start an AsyncTask that loads the bitmap as a photo.
        PhotoTask task = new PhotoTask(800, 400) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(AttributedPhoto attributedPhoto) {

                if(attributedPhoto!=null) {
                    FirebaseStorage storage = Helper.getFirebaseStorage();
                    StorageReference hiveLogoRef = storage.getReference().child("image").child("hives").child(place.getId()).child("logo.png");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Android ignores the quality argument for PNG, so 100 has no effect and the
                    // output is lossless.
                    attributedPhoto.bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] data = baos.toByteArray();

                    // The upload runs asynchronously; both listeners fire later on the main thread
                    // and only hide the progress dialog, with success also saving the URL.
                    UploadTask uploadTask = hiveLogoRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                            hideProgressDialog();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            placeProfilePic = downloadUrl.toString();

                            hideProgressDialog();
                        }
                    });

                }else{
                    hideProgressDialog();
                    System.out.println("NO_PLACE_PHOTO_FOUND");
                    ((ImageView)findViewById(R.id.no_image_place_holder)).setVisibility(View.VISIBLE);
                }
            }
        };

        // Execute the loading of a photo for the place specified.
        task.execute(place.getId());
    }

    /**
     * Opens a date dialog seeded with today. The chosen day is shown as dd/MM/yyyy. monthOfYear is
     * 0-based, so day 5 with monthOfYear 2 is formatted as 05/03/yyyy. createCheckIn later reads
     * this text back as the visit date.
     */
    public void selectDate(View v)
    {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year,monthOfYear,dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String dateString = dateFormat.format(calendar.getTime());
                ((TextView)findViewById(R.id.whenDateText)).setText(dateString);

            }
        }, mYear, mMonth, mDay);
        // Capping the picker at the current time stops dates in the future from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();

    }
    /**
     * Only used to seed the date dialog with today's date; they are overwritten on each selectDate
     * call.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Phone-based auth saves at once with friend "1" and family "0". Otherwise a dialog maps its
     * choices to (friend, family) flags: Private (0,0), Friend (1,0), Family (0,1), Friend &
     * Family (1,1). Dismissing the dialog saves nothing.
     */
    public void checkIn(View view)
    {
        if(Helper.isPhoneBasedAuth())
        {
            createCheckIn("1","0");
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Share this check in with ...");
            String[] animals = {"Private", "Friend", "Family", "Friend & Family"};
            builder.setItems(animals, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Private
                            createCheckIn("0", "0");
                            break;
                        case 1:
                            // only friend
                            createCheckIn("1", "0");
                            break;
                        case 2:
                            // only family
                            createCheckIn("0", "1");
                            break;
                        case 3:
                            // friends and family
                            createCheckIn("1", "1");
                            break;

                    }

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
    /**
     * Checks run in this order, each stopping the save with a prompt: an empty event name (phone
     * auth only), then an empty place name or null place, then an empty date or the "Select Date"
     * placeholder, compared ignoring case. Only when all pass is the check-in built and the
     * connections read.
     */
    public void createCheckIn(String shareWithFriend,String shareWithFamily)
    {
        String message  = ((EditText)findViewById(R.id.messageEditText)).getText().toString();
        String placeName = ((EditText)findViewById(R.id.placeNameEditText)).getText().toString();
        ((EditText)findViewById(R.id.placeAddressEditText)).getText().toString();
        String whenDate = ((TextView)findViewById(R.id.whenDateText)).getText().toString();
        if(Helper.isPhoneBasedAuth() && "".equals(message))
        {
            Toast.makeText(getApplicationContext(), "Please enter event name", Toast.LENGTH_LONG).show();
        }
        else if("".equals(placeName) || place == null){
            Toast.makeText(getApplicationContext(), "Please select a place", Toast.LENGTH_LONG).show();
        }
        else if("".equals(whenDate) || "Select Date".equalsIgnoreCase(whenDate))
        {
            if(!Helper.isPhoneBasedAuth()) {
                showIntroForce(findViewById(R.id.whenDateText), "select_date_for_checkin", "Tell us when you visited this place", Focus.ALL, ShapeType.RECTANGLE);
            }
            else{
                showIntroForce(findViewById(R.id.whenDateText), "select_date_for_checkin", "Select event date", Focus.ALL, ShapeType.RECTANGLE);
            }
        }
        else {
            // Keeps the first three place types that Helper maps to a non-empty label, in order.
            // Example: types [a, b, c, d, e] where b maps to "" give label1=a, label2=c, label3=d,
            // and e is dropped. Fewer matches leave the later labels null.
            List<Integer> typesArray = place.getPlaceTypes();
            String label1=null,label2=null,label3=null;

            for(int i=0;i<typesArray.size();i++) {

                if(!"".equalsIgnoreCase(Helper.getGooglePlaceType(typesArray.get(i)))) {
                    if(label1==null)
                        label1=Helper.getGooglePlaceType(typesArray.get(i));
                    else if(label2==null)
                        label2=Helper.getGooglePlaceType(typesArray.get(i));
                    else if(label3==null)
                        label3=Helper.getGooglePlaceType(typesArray.get(i));

                    }
            }
            final ArrayList<UserMiniDO> usersWhoCheckedIn = new ArrayList<>();
            final CheckInDO checkInDO = new CheckInDO();
            // Only phone-based auth marks the record as an "event"; otherwise the type is left
            // unset.
            if(Helper.isPhoneBasedAuth())
            {
                checkInDO.setType("event");
            }
            checkInDO.setLabel1(label1);
            checkInDO.setLabel2(label2);
            checkInDO.setLabel3(label3);
            checkInDO.setRating(""+place.getRating());
            if(place.getWebsiteUri()!=null) {
                checkInDO.setWebsiteURL(place.getWebsiteUri().toString());
            }
            checkInDO.setCreateDatetime(Helper.getCurrentDatetime());
            checkInDO.setMessage(message);
            checkInDO.setPlaceName(placeName);
            checkInDO.setPlaceAddress(place.getAddress().toString());
            // Falls back to the map snapshot URL when no upload has finished. Uploads are
            // asynchronous, so saving quickly after picking a place can store the snapshot instead
            // of the photo.
            if(placeProfilePic!=null) {
                checkInDO.setProfilePic(placeProfilePic);
            }
            else{
                checkInDO.setProfilePic(snapshotURL);
            }
            checkInDO.setLongitude(longitude);
            checkInDO.setLatitude(latitude);
            checkInDO.setWhenDate(whenDate);
            checkInDO.setCheckedInUserId(auth.getCurrentUser().getUid());
            checkInDO.setCheckedInUserProfilePic(loggedInUserDO.getProfilePic());
            checkInDO.setCheckedInUserName(loggedInUserDO.getName());
            checkInDO.setCheckedInUserFirstName(loggedInUserDO.getFirstName());
            checkInDO.setCheckedInUserTitle(loggedInUserDO.getTitle());
            checkInDO.setShareWithFamily(shareWithFamily);
            checkInDO.setShareWithFriend(shareWithFriend);


            // The date text dd/MM/yyyy becomes dd-MM-yyyy for the id.
            String whenDateHyphenVersion = whenDate;
            whenDateHyphenVersion = whenDateHyphenVersion.replace("/","-");
            whenDateHyphenVersion = whenDateHyphenVersion.replace("/","-");

            // The id has the form dd-MM-yyyy::<placeId>::<uid>, so the same user checking in at
            // the same place on the same date gets the same id and set() overwrites the earlier
            // documents.
            final String checkInId = whenDateHyphenVersion+"::"+place.getId()+"::"+ FirebaseAuth.getInstance().getCurrentUser().getUid();

            checkInDO.setCheckInId(checkInId);

            // Starts with the current user; the uids of selected kid and spouse connections are
            // appended below.
            final ArrayList<String> userIds = new ArrayList<>();

            userIds.add(auth.getCurrentUser().getUid());

            // One-time read of connections/<uid>. A missing node or a cancelled read only shows
            // "Please Try again!" and writes nothing.
            Helper.getInstance().getReference().child("connections").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists())
                    {
                        for(DataSnapshot connection:dataSnapshot.getChildren()) {
                            ConnectionDO connection_object = connection.getValue(ConnectionDO.class);

                            // Only "kid" and "spouse" connections are considered, and only those
                            // whose uid appears in Session.selectedUserIdsForCheckIn, found by a
                            // linear scan.
                            if("kid".equals(connection_object.getType()) || "spouse".equals(connection_object.getType())) {
                                boolean show = false;
                                for (int i = 0; i < Session.selectedUserIdsForCheckIn.size(); i++) {
                                    if (Session.selectedUserIdsForCheckIn.get(i).equals(connection_object.getUid())) {
                                        show = true;
                                        break;
                                    }
                                }

                                if (show) {
                                    userIds.add(connection_object.getUid());
                                    UserMiniDO userMiniDO = new UserMiniDO();
                                    userMiniDO.setTitle(connection_object.getConnectionTitle());
                                    userMiniDO.setFirstName(connection_object.getFirstName());
                                    userMiniDO.setProfilePic(connection_object.getProfilePic());
                                    userMiniDO.setUserId(connection_object.getUid());
                                    userMiniDO.setType(connection_object.getType());
                                    userMiniDO.setName(connection_object.getName());
                                    // A kid whose title contains "daughter" in any case, such as
                                    // "Elder Daughter", gets the relation Daughter. Any other kid,
                                    // including one with a null title, gets Son, and a spouse gets
                                    // Spouse.
                                    if ("kid".equalsIgnoreCase(connection_object.getType())) {
                                        if(connection_object.getConnectionTitle()!=null &&
                                                connection_object.getConnectionTitle().toLowerCase().indexOf("daughter")>=0) {
                                            userMiniDO.setRelation("Daughter");
                                        }
                                        else {
                                            userMiniDO.setRelation("Son");
                                        }
                                    } else {
                                        userMiniDO.setRelation("Spouse");
                                    }
                                    usersWhoCheckedIn.add(userMiniDO);
                                }
                            }
                        }

                        // At least one selected kid or spouse is required; otherwise a toast is
                        // shown and nothing is stored.
                        if(usersWhoCheckedIn.size()==0)
                        {
                            Toast.makeText(getApplicationContext(), "Please select your kid to checkin", Toast.LENGTH_LONG).show();
                        }

                        else {
                            checkInDO.setUserIds(userIds);
                            checkInDO.setUsers(usersWhoCheckedIn);
                            //determine if the place is local or not
                            double distance=Helper.distance(Double.parseDouble(latitude),Double.parseDouble(longitude),
                                    Double.parseDouble(loggedInUserDO.getLatitude()),Double.parseDouble(loggedInUserDO.getLongitude()),'K');

                            // Same 1.1 scaling and rounding as the on-screen distance. A raw 90
                            // becomes 99.0, which is under 100, so the check-in is marked local. A
                            // raw 91 becomes 100.1, rounds to 100.0 and stays unmarked, so
                            // localCheckIn is left unset.
                            distance = distance*110/100;
                            distance =  Math.round(distance);

                            if(distance<100)
                            {
                                checkInDO.setLocalCheckIn("1");
                            }

                            // Writes users/<uid>/checkIns/<checkInId>. set() replaces any existing
                            // document, and its task is not observed, so a failed write goes
                            // unreported.
                            Helper.getFirestoreInstance().collection("users").document(auth.getCurrentUser().getUid()).collection("checkIns").document(checkInId).set(checkInDO);
                            // store the checkin user mapping
                            CheckInByUserDO checkInByUserDO = new CheckInByUserDO();
                            checkInByUserDO.setUserId(checkInDO.getCheckedInUserId());
                            checkInByUserDO.setShareWithFamily(checkInDO.getShareWithFamily());
                            checkInByUserDO.setShareWithFriend(checkInDO.getShareWithFriend());
                            // A second document, keyed by the same id, holds only the owner and
                            // the two share flags. It is written independently of the first.
                            Helper.getFirestoreInstance().collection("checkInUserMap").document(checkInDO.getCheckInId()).set(checkInByUserDO);

                            ((EditText)findViewById(R.id.placeNameEditText)).setText("");
                            ((EditText)findViewById(R.id.placeAddressEditText)).setText("");
                            //initiate loader
                            goToCheckInDetail(checkInId);
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Please Try again!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "Please Try again!", Toast.LENGTH_LONG).show();
                }
            });

        }
    }
    /**
     * Works only on its first call. It shows a progress message, then after a fixed 4000 ms opens
     * CheckInDetailActivity with CHECKIN_ID and IS_NEW_CHECKIN=true and finishes this activity.
     * The delay is not tied to the Firestore writes finishing.
     */
    public void goToCheckInDetail(final String checkInID)
    {
        if(!navigatedToCheckInDetail) {
            navigatedToCheckInDetail=true;
            showProgressDialog();
            if(!Helper.isPhoneBasedAuth()) {
                setProgressDialogmessage("Creating check-in. Please wait ...");
            }
            else{
                setProgressDialogmessage("Creating event. Please wait ...");
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    hideProgressDialog();
                    Intent intent = new Intent(CheckInActivity.this, CheckInDetailActivity.class);
                    intent.putExtra("CHECKIN_ID", checkInID);
                    intent.putExtra("IS_NEW_CHECKIN", true);
                    startActivity(intent);
                    finish();
                }
            }, 4000);
        }
    }
    /**
     * Opens the home navigation screen without finishing this activity, so back returns here.
     */
    public void viewAllCheckIns(View view)
    {
        startActivity(new Intent(getApplicationContext(), UserHomeNavigationActivity.class));

    }
    /**
     * Shows a one-step guide over the target view with the given usage id, text, focus and shape.
     * It can be dismissed by touch or back, fades in after 200 ms and reports to this activity as
     * listener.
     */
    public void showIntro(final View tv,final String id,final String text, Focus focusType, ShapeType shape) {
            new GuideView.Builder(this)
                    .enableDotAnimation(false)
                    .setIdempotent(true)
                    .enableIcon(true)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(focusType)
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .setDelayMillis(200)
                    .enableFadeAnimation(true)
                    .setListener(this)
                    .performClick(true)
                    .setInfoText(text)
                    .setTarget(tv)
                    .setUsageId(id)
                    .setShape(shape)
                    .show();

    }

    /**
     * Calls PrefManager.reset for the usage id before showIntro, so the hint for that id is shown
     * again even if it was shown before.
     */
    public void showIntroForce(final View view,final String id,final String text, Focus focusType, ShapeType shape)
    {
            PrefManager prefManager = new PrefManager(this);
            prefManager.reset(id);
            showIntro(view,id,text,focusType,shape);
    }

    /**
     * Guide clicks are ignored here.
     */
    @Override
    public void onUserClicked(String materialIntroViewId) {

    }


    /**
     * Sets the static Imageutils.PICTURE_TYPE, which is shared by every user of Imageutils, then
     * opens the picker with argument 1. The result comes back through onActivityResult to
     * imageutils.
     */
    public void selectImage(View v){
        profile_pic_upload = true;
        Imageutils.PICTURE_TYPE = Imageutils.Picture.PROFILE;
        Log.d("IMAGE", Imageutils.PICTURE_TYPE.toString());
        imageutils.imagepicker(1);
    }

    /**
     * Needs mSelectedImageUri from an earlier pick. The filtered result returns with
     * REQ_CODE_FILTER_IMAGE and is forwarded to imageutils.
     */
    public void addImageFilters(View v){
            String path=imageutils.getPath(mSelectedImageUri);
            Intent intent=new Intent(this, ImageFilterActivity.class);
            intent.putExtra("IMAGE_PATH",path);
            startActivityForResult(intent,REQ_CODE_FILTER_IMAGE);
    }

    /**
     * Crops the last picked URI again, so a pick must have happened first.
     */
    public void cropImage(View v){
            startCropActivity(mSelectedImageUri);
    }

    /**
     * Shows the progress dialog, then starts an upload of placeBitmap from a background thread.
     * putBytes returns right away, so uploadFile returns placeProfilePic before the upload
     * completes; the listeners update it later and hide the dialog. onPostExecute does not use the
     * returned value.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
                return uploadFile();
        }

        private String uploadFile() {
            try {
                // A null bitmap is handled on the UI thread: the progress dialog from onPreExecute
                // is hidden and the no-image placeholder is revealed.
                if (placeBitmap != null ) {
                    FirebaseStorage storage = Helper.getFirebaseStorage();
                    // Same storage object as the automatic place photo, so the user's image
                    // replaces it, and its URL replaces placeProfilePic once the upload succeeds.
                    StorageReference hiveLogoRef = storage.getReference().child("image").child("hives").child(place.getId()).child("logo.png");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    placeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] data = baos.toByteArray();

                    UploadTask uploadTask = hiveLogoRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                            hideProgressDialog();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            placeProfilePic = downloadUrl.toString();

                            hideProgressDialog();
                        }
                    });

                }else{
                    CheckInActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            System.out.println("NO_PLACE_PHOTO_FOUND");
                            ((ImageView)findViewById(R.id.no_image_place_holder)).setVisibility(View.VISIBLE);
                        }
                    });

                }
            } catch (Exception e) {
                // Exceptions are only printed, and the method still returns the current
                // placeProfilePic.
                e.printStackTrace();
            }
            return placeProfilePic;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Shows the progress dialog, then after 2000 ms uploads the given bitmap to the same logo.png
     * path. Success stores the download URL and hides the dialog. A null bitmap hides the dialog
     * and reveals the placeholder. The local Handler is bound to the looper of the calling thread.
     */
    public void uploadCustomPlacePhoto(final Bitmap bitmap)
    {
        Handler handler = new Handler();
        showProgressDialog();


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap!=null) {
                            FirebaseStorage storage = Helper.getFirebaseStorage();
                            StorageReference hiveLogoRef = storage.getReference().child("image").child("hives").child(place.getId()).child("logo.png");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] data = baos.toByteArray();

                            UploadTask uploadTask = hiveLogoRef.putBytes(data);
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // Handle unsuccessful uploads
                                    hideProgressDialog();
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                    placeProfilePic = downloadUrl.toString();

                                    hideProgressDialog();
                                }
                            });

                        }else{
                            hideProgressDialog();
                            System.out.println("NO_PLACE_PHOTO_FOUND");
                            ((ImageView)findViewById(R.id.no_image_place_holder)).setVisibility(View.VISIBLE);

                        }

                    }
                },2000);


    }

    @Override
    protected void onResume() {
        // Records the resume time before super.onResume, in line with the onCreate and onStart
        // hooks.
        AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.post.CheckInActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time before super.onStart, in line with the onCreate and onResume
        // hooks.
        AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.post.CheckInActivity");
        super.onStart();
    }
}
