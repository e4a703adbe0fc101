/*
 * Shows one event's photo album inside a group. It reads the event's IDs from the launching intent
 * and loads the signed-in user and the group from the Firebase Realtime Database. It then loads
 * the event document from Firestore and fills the action bar and a photo grid from the event's
 * photos subcollection. The load is a chain of callbacks: user, then group, then event, then
 * photos. A cancelled or failed read, a missing user record or a missing event closes the
 * activity, while a missing group only drops the group details. Likes, comments and photos picked
 * through Imageutils are written under the event, each paired with a Firestore transaction that
 * raises a counter on the event document; groupId and eventId, set once in onCreate, are shared by
 * every query.
 */
package com.obvono.android.user.group.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvono.android.R;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.post.CreatePostActivity;
import com.obvono.android.user.group.adapter.EventPhotosGridAdapter;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Imageutils;
import com.obvono.android.utility.LilHiveParentActivity;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements callbacks for Play services connection failure, Imageutils image results, guide-view
 * clicks and slideshow-dialog dismissal. auth, showProgressDialog, hideProgressDialog and
 * startCropActivity are not declared here and come from the parent class.
 */
public class EventDetailActivity extends LilHiveParentActivity implements GoogleApiClient.OnConnectionFailedListener, Imageutils.ImageAttachmentListener , GuideViewListener, SlideshowDialogFragment.DataChangeListener {

  /**
   * Set by the Firestore read in loadPhotoData; populateView and likeEvent read it, so both depend
   * on that read having finished.
   */
  private EventDO eventDO;
  private TextView eventNameTextView;
  private TextView eventDateTextView;
  private TextView groupNameTextView;
  /**
   * Taken from the intent extras in onCreate. groupId and eventId form the path
   * groups/{groupId}/events/{eventId} used by every Firestore and Storage call here, while topicId
   * is only passed on to CreatePostActivity.
   */
  private String eventId;
  private String groupId;
  private String topicId;
  /**
   * Read from users/{uid} in the Realtime Database; supplies the name and picture stamped on likes
   * and comments.
   */
  private UserDO loggedInUserDO;
  private RelativeLayout parentLayout;
  private ImageView eventImage1, eventImage2;
  private GridView eventPhotosGridView;
  private EventPhotosGridAdapter eventphotosGridAdapter;
  /**
   * Replaced by a new list on each photo query and handed to the adapter through setData.
   */
  private List<PhotoDO> photosList;
  private FloatingActionButton fab;
  /**
   * Null until the group record loads; populateView treats null as "no group" and hides the group
   * title and picture.
   */
  private GroupDO groupDO;
  private MenuItem addPhotoMenuItem;

  /**
   * These two codes, the editor code and the crop code are the only results onActivityResult
   * forwards to Imageutils.
   */
  private int GALLERY_IMAGE_REQUEST_CODE = 1001;
  private int CAMERA_IMAGE_REQUEST_CODE = 1000;

  Imageutils imageutils;

  static final int REQ_CODE_CSDK_IMAGE_EDITOR = 3001;
  static final int REQ_CODE_GALLERY_PICKER = 20;
  private String file_name;
  /**
   * Holds the last image passed to setAndUploadImage.
   */
  private Bitmap bitmap;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Uri from the latest image_attachment call, which is sent on to the cropper.
   */
  private Uri mSelectedImageUri;

  /**
   * Builds the views, then reads TOPIC_ID, GROUP_ID and EVENT_ID from the intent and starts
   * loadPhotoData. With no extras, or an empty group or event ID, the activity finishes instead.
   * The spinner is switched on before these checks so it shows while the chained reads run.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    // Records when this lifecycle step ran for Firebase Performance's app-start trace, under this
    // activity's class name; onStart and onResume do the same.
    AppStartTrace.setLauncherActivityOnCreateTime("com.obvono.android.user.group.event.EventDetailActivity");
    super.onCreate(savedInstanceState);


    setContentView(R.layout.activity_event_detail);
    parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);




    initLilhive(parentLayout, this);

    // Replaces the default action bar content with a custom layout whose title, subtitle, picture
    // and back button populateView fills later.
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.actionbar_group_activity);

    // Created before any result can arrive; onActivityResult forwards picks and crops to it, and
    // it reports back through image_attachment and setAndUploadImage.
    imageutils = new Imageutils(this);

    eventNameTextView = (TextView) findViewById(R.id.eventNameTextView);
    eventDateTextView = (TextView) findViewById(R.id.eventDateTextView);
    groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
    eventImage1 = (ImageView) findViewById(R.id.eventImage1);
    eventImage2 = (ImageView) findViewById(R.id.eventImage2);

    photosList = new ArrayList<PhotoDO>();

    fab = (FloatingActionButton)  findViewById(R.id.invite_member);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        addPhoto(null);
      }
    });

    swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setColorSchemeResources(
        R.color.colorAccentLight, R.color.colorAccent, R.color.colorAccentDark);

    // Pull-to-refresh reruns the whole chain, user and group included, not just the photo query.
    swipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            loadPhotoData();
          }
        }
    );

    eventPhotosGridView = (GridView) findViewById(R.id.event_photos_gridview);

    eventPhotosGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // True once the last item is on screen: with firstVisibleItem 10, visibleItemCount 6 and
        // totalItemCount 16, 10 + 6 >= 16. It fires on every scroll callback while the grid sits
        // at its end, and also when the grid is empty (0 + 0 >= 0).
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
          onScrolledToBottom();
        }
      }
      public void onScrolledUp() {
      }

      public void onScrolledDown() {
      }

      public void onScrolledToTop() {
        System.out.println("== SCROLL TOP");
      }

      public void onScrolledToBottom() {
        System.out.println("== SCROLL BOTTOM");
      }
    });

    swipeRefreshLayout.setRefreshing(true);

    Intent intent = getIntent();
    // getExtras() is null when the intent carries no extras. finish() only schedules closing, so
    // the code after it, including showIntro, still runs.
    if(intent.getExtras() == null) {
      finish();
    } else {
      topicId = intent.getExtras().getString("TOPIC_ID");
      groupId = intent.getExtras().getString("GROUP_ID");
      eventId = intent.getExtras().getString("EVENT_ID");


      // The adapter is created and attached before loadPhotoData because populateEventPhotos
      // writes into it when its query returns.
      eventphotosGridAdapter = new EventPhotosGridAdapter(this, photosList, groupId, eventId, photosList, null);
      eventPhotosGridView.setAdapter(eventphotosGridAdapter);

      if(groupId == null || "".equals(groupId)) {
        finish();
      } else {
        if(eventId == null || "".equals(eventId)) {
          finish();
        } else {
          loadPhotoData();
        }
      }
    }
    showIntro(fab, "addGroupAlbumPhotos", "Add photos to this album.", Focus.ALL, ShapeType.CIRCLE);

  }

  /**
   * Each step starts inside the previous step's callback, so the order is fixed: users/{uid},
   * groups/{groupId}, the Firestore event document, then populateView, which starts the photo
   * query. loggedInUserDO is set before populateView runs, and groupDO is set too when the group
   * exists.
   */
  private void loadPhotoData() {
    swipeRefreshLayout.setRefreshing(true);

    Helper.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid())
        .addListenerForSingleValueEvent(new ValueEventListener() {
          @Override public void onDataChange(DataSnapshot dataSnapshot) {
            // The spinner is cleared after the first read; populateEventPhotos later calls
            // hideRefreshing, which only acts if the spinner was switched on again.
            swipeRefreshLayout.setRefreshing(false);
            // A missing user record closes the activity and nothing further loads.
            if(dataSnapshot.getValue() != null) {
              loggedInUserDO = dataSnapshot.getValue(UserDO.class);


              Helper.getInstance().getReference().child("groups").child(groupId)
                  .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot dataSnapshot) {

                      // Both branches fetch the same event document and differ only in whether
                      // groupDO is assigned. For a missing group, groupDO keeps its earlier value
                      // (null on the first load), and populateView then shows the event name
                      // alone.
                      if(dataSnapshot.exists()) {
                        groupDO = dataSnapshot.getValue(GroupDO.class);

                        Helper.getFirestoreInstance().collection("groups").document(groupId)
                            .collection("events").document(eventId).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                              @Override
                              public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed task and a non-existent document both close the
                                // activity. On success, populateView runs on the main thread with
                                // eventDO set.
                                if (task.isSuccessful() && task.getResult().exists()) {
                                  eventDO = task.getResult().toObject(EventDO.class);
                                  populateView();
                                } else {
                                  finish();
                                }

                              }
                            });

                      } else {
                        Helper.getFirestoreInstance().collection("groups").document(groupId)
                            .collection("events").document(eventId).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                              @Override
                              public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful() && task.getResult().exists()) {
                                  eventDO = task.getResult().toObject(EventDO.class);
                                  populateView();
                                } else {
                                  finish();
                                }

                              }
                            });

                      }



                    }

                    // A cancelled or denied group read closes the activity.
                    @Override public void onCancelled(DatabaseError databaseError) {
                      finish();
                    }
                  });



            } else {
              finish();
            }
          }

          // A cancelled or denied user read closes the activity.
          @Override public void onCancelled(DatabaseError databaseError) {
            finish();
          }
        });
  }

  /**
   * Home acts as Back, the add-photo item opens the post screen just as the floating button does,
   * and anything else goes to the parent.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.action_add_photo:
        addPhoto(null);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Fills the custom action bar from groupDO and eventDO, then starts the photo query. With a
   * group, the title reads group name, colon, event name (e.g. Group A : Picnic) above a Group
   * Album subtitle. Without one, only the event name shows and the subtitle and picture are
   * hidden.
   */
  private void populateView() {

    TextView title = (TextView) findViewById(R.id.myActionBarTitle);
    TextView subTitle = (TextView) findViewById(R.id.myActionBarSubTitle);
    if(groupDO != null) {
      title.setText(groupDO.getName() +" : " +eventDO.getEventName());
      subTitle.setText("Group Album");
    } else {
      title.setText(eventDO.getEventName());
      subTitle.setVisibility(View.GONE);
    }




    PolygonImageView profile_pic = (PolygonImageView) findViewById(R.id.actionbar_profile_pic);
    RelativeLayout picLayout = (RelativeLayout) findViewById(R.id.pic_layout);
    if(groupDO != null) {
      // thumbnail(0.5f) shows a half-size version of the picture first; DiskCacheStrategy.ALL
      // keeps both the source and the cropped result on disk.
      GlideApp.with(getApplicationContext())
          .load(groupDO.getProfilePic())
          .centerCrop()
          .thumbnail(0.5f)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(profile_pic);
    } else {
      picLayout.setVisibility(View.GONE);
      profile_pic.setVisibility(View.GONE);
    }


    RelativeLayout back_button = (RelativeLayout) findViewById(R.id.back_action_button);
    back_button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    // The photo query starts only after the header is filled, so a normal run of the load chain
    // ends here.
    populateEventPhotos();

  }

  /**
   * Queries groups/{groupId}/events/{eventId}/photos newest first by uploadedDatetime and swaps
   * the result into the adapter. It needs only groupId, eventId and the adapter, so onResume and
   * the upload path call it without rerunning the chain. An empty subcollection gives an empty
   * grid; a failed query closes the activity.
   */
  private void populateEventPhotos() {

    Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events").document(eventId)
        .collection("photos").orderBy("uploadedDatetime", Query.Direction.DESCENDING)
        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
      @Override public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {

          // A fresh list on each call, so repeated queries replace the grid's contents rather than
          // append to them.
          photosList = new ArrayList<PhotoDO>();
          for (DocumentSnapshot document : task.getResult()) {
            PhotoDO photoDO = document.toObject(PhotoDO.class);
            photosList.add(photoDO);

          }
          eventphotosGridAdapter.setData(photosList);
          eventphotosGridAdapter.setIsGroupAlbumImageData(true);
          eventphotosGridAdapter.notifyDataSetChanged();

          hideRefreshing();
        } else {
          hideRefreshing();
          finish();
        }

      }
    });



  }

  /**
   * Called when the slideshow dialog closes; reloads the full chain whatever reloadData says.
   */
  @Override public void onFinishUserDialog(boolean reloadData) {
    System.out.println("EVENT_DETAIL_RESUMED_FROM_SLIDESHOW");
    loadPhotoData();
    swipeRefreshLayout.setRefreshing(true);
  }


  /**
   * Checks first, so it can be called whether or not the spinner is showing.
   */
  public void hideRefreshing() {
    if (swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Writes a like document, keyed by a random UUID, under the event's likes subcollection, then
   * increments totalLikes in a separate transaction. The like write is not awaited; only the
   * counter update reports failure. Needs a signed-in user, and loggedInUserDO and eventDO already
   * loaded.
   */
  public void likeEvent(View view) {
    LikeDO likeDO = new LikeDO();
    likeDO.setLikeId(UUID.randomUUID().toString());
    likeDO.setUserName(loggedInUserDO.getFirstName());
    likeDO.setUserProfilePic(loggedInUserDO.getProfilePic());
    likeDO.setUserId(auth.getCurrentUser().getUid());
    likeDO.setCreatedDatetime(Helper.getCurrentDatetime());
    likeDO.setEventId(eventDO.getEventId());
    likeDO.setGroupId(groupId);
    likeDO.setType("groupEvent");

    Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events").document(eventId)
        .collection("likes").document(likeDO.getLikeId()).set(likeDO);

    final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("groups").document(groupId)
        .collection("events").document(eventId);
    // The transaction reads the current count and writes it plus one, e.g. totalLikes 4 becomes 5.
    // Firestore reruns the function if the document changes in between, so concurrent likes are
    // each counted.
    Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
      @Override
      public Void apply(Transaction transaction) throws FirebaseFirestoreException {
        DocumentSnapshot snapshot = transaction.get(sfDocRef);
        long newTotalLikes = snapshot.getLong("totalLikes") + 1;

        transaction.update(sfDocRef, "totalLikes", newTotalLikes);

        // Success
        return null;
      }
    }).addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void aVoid) {

      }
    })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
            Helper.showSnackBar(parentLayout, "Unable to update like count");
          }
        });

  }

  /**
   * Reads the comment box and, if it is not empty, stores the comment and raises totalComments the
   * same way likeEvent does. Only the exact empty string is rejected; a comment made only of
   * spaces is saved.
   */
  public void addComment(View view) {
    EditText commentEditText = (EditText) findViewById(R.id.commentEditText);
    String comment = commentEditText.getText().toString();

    if("".equals(comment)) {
      Helper.showSnackBar(parentLayout, "Please enter your comment");
    } else {

      CommentDO commentDO = new CommentDO();
      commentDO.setCommentId(UUID.randomUUID().toString());
      commentDO.setCreatedDatetime(Helper.getCurrentDatetime());
      commentDO.setUserId(auth.getCurrentUser().getUid());
      commentDO.setGroupId(groupId);
      commentDO.setEventId(eventId);
      commentDO.setCommentText(comment);
      commentDO.setType("groupEvent");
      commentDO.setUserName(loggedInUserDO.getFirstName());
      commentDO.setUserProfilePic(loggedInUserDO.getProfilePic());

      Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events").document(eventId)
          .collection("comments").document(commentDO.getCommentId()).set(commentDO);

      final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("groups").document(groupId)
          .collection("events").document(eventId);
      Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
        @Override
        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
          DocumentSnapshot snapshot = transaction.get(sfDocRef);
          // Same read-plus-one step as for likes: totalComments 2 becomes 3.
          long newTotalComments = snapshot.getLong("totalComments") + 1;

          transaction.update(sfDocRef, "totalComments", newTotalComments);

          // Success
          return null;
        }
      }).addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid) {

        }
      })
          .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
              Helper.showSnackBar(parentLayout, "Unable to update comment count");
            }
          });
    }





  }


  /**
   * Lets a view's click close the activity.
   */
  public void finish(View view) {
    finish();
  }


  /**
   * Opens CreatePostActivity with the topic, group and event IDs and post type chat. onResume
   * re-queries the photos when this activity comes back to the front.
   */
  public void addPhoto(View view) {

    Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
    intent.putExtra("TOPIC_ID", topicId);
    intent.putExtra("GROUP_ID", groupId);
    intent.putExtra("EVENT_ID", eventId);
    intent.putExtra("POST_TYPE", "chat");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }



  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

  }

  /**
   * Only the listed request codes reach Imageutils; any other result is logged and dropped.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    Log.d("request_code", String.valueOf(requestCode) + " " + String.valueOf(requestCode)+ " " + data);

    // 69 is the crop activity's request code
    if ( requestCode == CAMERA_IMAGE_REQUEST_CODE || requestCode == GALLERY_IMAGE_REQUEST_CODE ||  requestCode == REQ_CODE_CSDK_IMAGE_EDITOR ||
        requestCode == 69 ) {
      imageutils.onActivityResult(requestCode, resultCode, data);
    }


  }


  /**
   * Receives a picked image from Imageutils. With a Uri it goes to the crop screen; with a null
   * Uri the user is asked to pick from the gallery instead.
   */
  @Override public void image_attachment(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
    mSelectedImageUri = uri;
    Log.d("IMAGE_ATTACHMENT", pictureType.toString());
    if (mSelectedImageUri != null) {
      Log.d("Selected_image_uri", mSelectedImageUri.toString());
      startCropActivity(mSelectedImageUri);
    } else {
      Toast.makeText(this,"Select an image from the Gallery", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Uploads the final bitmap as a JPEG at quality 100. The progress dialog stays up until the
   * upload's success or failure callback hides it.
   */
  @Override public void setAndUploadImage(int from, String filename, Bitmap file, Uri uri, Imageutils.Picture pictureType) {
    bitmap = file;
    file_name = filename;
    showProgressDialog();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] data = baos.toByteArray();

    FirebaseStorage storage = Helper.getFirebaseStorage();
    StorageReference storageRef = storage.getReference();


    // A random UUID plus the current milliseconds gives each upload its own file name under the
    // event's folder.
    UploadTask uploadTask = storageRef.child("image/groups/"+groupId+"/events/"+eventId+"/"+ UUID.randomUUID().toString()+"_"+System.currentTimeMillis()+".jpg").putBytes(data);
    uploadTask.addOnFailureListener(new OnFailureListener() {
      @Override public void onFailure(@NonNull Exception exception) {

        hideProgressDialog();
        Helper.showSnackBar(parentLayout, "Unable to upload file");
      }
    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
      @Override public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // On success, it records a photo document with a new UUID and hides the dialog. A
        // transaction then raises totalPhotos and sets eventPhoto to this photo's URL, so
        // eventPhoto holds the latest upload, and finally the grid is re-queried.
        Uri downloadUrl = taskSnapshot.getDownloadUrl();

        final PhotoDO photoDO = new PhotoDO();
        photoDO.setCreatedDatetime(Helper.getCurrentDatetime());
        photoDO.setPhotoURL(downloadUrl.toString());
        photoDO.setUploadedByUserId(auth.getCurrentUser().getUid());
        photoDO.setUploadedDatetime(Helper.getCurrentDatetime());
        String photoId = UUID.randomUUID().toString();
        photoDO.setPhotoId(photoId);
        Helper.getFirestoreInstance().collection("groups").document(groupId).collection("events").document(eventId)
            .collection("photos").document(photoId).set(photoDO);

        hideProgressDialog();

        Helper.showSnackBar(parentLayout, "Successfully added!");

        final DocumentReference sfDocRef = Helper.getFirestoreInstance().collection("groups").document(groupId)
            .collection("events").document(eventId);
        Helper.getFirestoreInstance().runTransaction(new Transaction.Function<Void>() {
          @Override
          public Void apply(Transaction transaction) throws FirebaseFirestoreException {
            DocumentSnapshot snapshot = transaction.get(sfDocRef);
            // Read-plus-one as for likes: totalPhotos 7 becomes 8, written together with the new
            // eventPhoto in one transaction.
            long newTotalPhotos = snapshot.getLong("totalPhotos") + 1;

            transaction.update(sfDocRef, "totalPhotos", newTotalPhotos);
            transaction.update(sfDocRef, "eventPhoto", photoDO.getPhotoURL());

            // Success
            return null;
          }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {

          }
        })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                Helper.showSnackBar(parentLayout, "Unable to update photo count");
              }
            });

        populateEventPhotos();

      }
    });


  }

  public void showAllComments(View view) {
  }

  public void showAllLikes(View view) {
  }

  /**
   * Re-queries the photos whenever the activity returns to the front, including right after
   * onCreate. This query can therefore run before the loadPhotoData chain finishes; both paths
   * write to the same adapter.
   */
  @Override protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.obvono.android.user.group.event.EventDetailActivity");
    super.onResume();

    populateEventPhotos();

  }

  @Override public void onUserClicked(final String materialIntroViewId) {

  }

  /**
   * Builds and shows a guide overlay on view with the given text after a 200 ms delay; a touch or
   * Back dismisses it. Clicks are reported to onUserClicked, which has an empty body here.
   */
  public void showIntro(final View view, final String id, final String text, Focus focusType, ShapeType shapeType) {

    GuideView.Builder builder = new GuideView.Builder(this)
        .enableDotAnimation(false)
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
        .setTarget(view)
        .setUsageId(id)
        .setShape(shapeType);

    builder.show();


  }

  @Override protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.obvono.android.user.group.event.EventDetailActivity");
    super.onStart();
  }
}
