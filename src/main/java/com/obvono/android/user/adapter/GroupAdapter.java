/*
 * Binds a list of ConnectionDO rows into item_group_message views for a RecyclerView. For each row
 * it picks the title, subtitle, date label, image shape, age chips and badges from the row's
 * category, type and group id, and from the adapter's flags. It also wires taps to open a map, a
 * group detail screen, a group chat, a one-to-one chat or a parent picker. Three list fields start
 * as one shared reference: setConnections sorts and resets all three, while the Filter replaces
 * only mFilteredData, which getItemCount and onBindViewHolder read. The flag setters and
 * setGroupId/setGroupName only assign fields and never notify, so they must run before rows are
 * bound, or be followed by a refresh. showIntro builds a guide overlay with this adapter as its
 * listener.
 */
package com.obvono.android.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.user.ChatActivity;
import com.obvono.android.user.SelectHiveParentsActivity;
import com.obvono.android.user.group.GroupDetailTabsActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.Session;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.view.GuideView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Filterable lets a search box narrow the rows through getFilter. GuideViewListener lets the
 * adapter be passed as the listener in showIntro; its only callback, onUserClicked, does nothing.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements GuideViewListener,
        Filterable {

    /**
     * List from the constructor or setConnections. An empty filter query puts this reference back
     * on screen.
     */
    private List<ConnectionDO> connections;
    /**
     * List the filter scans. Both assignment sites set it together with connections, so the two
     * always hold the same reference.
     */
    private List<ConnectionDO> originalConnections;
    private Context context;
    private Fragment fragment;
    private PrefManager prefManager;
    /**
     * When groupId is non-null, every bound row's tap opens the parent picker to invite into this
     * group, replacing the normal destinations. groupName travels with it as an extra.
     */
    private String groupId, groupName;
    /**
     * Rows actually displayed. getItemCount and onBindViewHolder read it by position, so replacing
     * it needs a notify call, as publishResults makes.
     */
    private List<ConnectionDO> mFilteredData;
    private boolean showSimpleListWithOutMessageCounter;
    /**
     * When true, onBindViewHolder attaches no options or row click listener. The invite listener
     * for a non-null groupId is still attached.
     */
    private boolean doNotAttachOnClick;
    /**
     * When true, row images (hexagon or circular) are hidden, and family or friend types are not
     * written into the date label.
     */
    private boolean doNotShowHiveLabel = false;
    /**
     * When true, a non-empty last-message text on a non-hive row is written over the subtitle late
     * in binding, after the class-group rule.
     */
    private boolean showLastMessage = false;
    /**
     * Sent as HIVE_MODE to the group detail screen. A tap on an apartment_group row sets it to "1"
     * on the adapter, and it stays "1" for later taps on other rows.
     */
    private String hiveMode;

    private boolean isHorizontal = false;
    /**
     * Turns on the family-group subtitle rule. It also sends taps on non-system-generated groups
     * to the group detail screen instead of the group chat.
     */
    private boolean showConnectionTitle = false;
    /**
     * When true, a non-null subtitle from the row replaces the subtitle chosen by the earlier
     * rules.
     */
    private boolean usedForKidHiveFragment = false;

    public void setShowLastMessage(boolean showLastMessage) {
        this.showLastMessage = showLastMessage;
    }

    public void setUsedForKidHiveFragment(boolean usedForKidHiveFragment) {
        this.usedForKidHiveFragment = usedForKidHiveFragment;
    }

    public void setDoNotShowHiveLabel(boolean doNotShowHiveLabel) {
        this.doNotShowHiveLabel = doNotShowHiveLabel;
    }

    public void setHiveMode(String hiveMode) {
        this.hiveMode = hiveMode;
    }

    public void setShowConnectionTitle(boolean showConnectionTitle) {
        this.showConnectionTitle = showConnectionTitle;
    }

    /**
     * Stores the given list by reference in all three list fields without sorting it. Sorted order
     * only comes from setConnections. All flags start false and groupId starts null, so taps use
     * the normal destinations.
     */
    public GroupAdapter(Context context, List<ConnectionDO> connections, Fragment fragment, boolean isHorizontal) {
        this.connections = connections;
        this.mFilteredData = connections;
        this.originalConnections = connections;
        this.context = context;
        this.fragment = fragment;
        prefManager = new PrefManager(context);
        this.showSimpleListWithOutMessageCounter = false;
        this.doNotAttachOnClick = false;
        this.isHorizontal = isHorizontal;
    }

    public void setGroupId(String groupId){
        this.groupId = groupId;
    }

    public void setGroupName(String groupName){
        this.groupName = groupName;
    }

    /**
     * Sorts the caller's list in place, then shares that same list across all three fields. It
     * does not notify the RecyclerView, so the caller must. Order: if both rows have a
     * last-activity value, the later value comes first. Otherwise, if both have unread counts, the
     * larger count value comes first. Otherwise rows are ordered by name, descending. A null list
     * throws, and so does a null name reaching the last branch.
     */
    public void setConnections(List<ConnectionDO> connections) {
        Collections.sort(connections, new Comparator<ConnectionDO>() {
            @Override
            public int compare(ConnectionDO o1, ConnectionDO o2) {
                if (o1.getLastActivityDatetime() != null && o2.getLastActivityDatetime() != null) {
                    return (o2.getLastActivityDatetime()).compareTo(o1.getLastActivityDatetime());
                } else if (o2.getTotalNewMessages() != null && o1.getTotalNewMessages() != null) {
                    return (o2.getTotalNewMessages()).compareTo(o1.getTotalNewMessages());
                } else {
                    return (o2.getName()).compareTo(o1.getName());
                }
            }
        });
        this.connections = connections;
        this.mFilteredData = connections;
        this.originalConnections = connections;
    }


    /**
     * Every row inflates the same layout, and viewType is ignored. Inflating with attachToRoot
     * false lets the RecyclerView attach the view itself.
     */
    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_message, parent, false);
        return new GroupViewHolder(itemView);
    }

    public void setDoNotAttachOnClick(boolean doNotAttachOnClick) {
        this.doNotAttachOnClick = doNotAttachOnClick;
    }

    public void setShowSimpleListWithOutMessageCounter(boolean showSimpleListWithOutMessageCounter) {
        this.showSimpleListWithOutMessageCounter = showSimpleListWithOutMessageCounter;
    }

    /**
     * Rules run in a fixed order, and later ones overwrite earlier text on the same view, so
     * moving a block changes what the user sees. First views are reset, then text rules run, then
     * image and badge rules by tab and category. Last, click listeners are attached that capture
     * this row's data.
     */
    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {

        // Template for the invite screen title. The class-group block may replace it, and the
        // invite listener swaps HIVE_NAME for the row's name at tap time.
        String titleToSelectParents = "HIVE_NAME";

        final ConnectionDO connectionDO = mFilteredData.get(position);

        // Holders are recycled, so visibility set for a previous row must be reset here or it
        // would leak into this one.
        holder.onlineStatusTextView.setVisibility(View.INVISIBLE);
        holder.options.setVisibility(View.GONE);

        holder.kidInHiveImageLayout.setVisibility(View.GONE);
        holder.activityImage.setVisibility(View.GONE);
        holder.circulrPicActivityLayout.setVisibility(View.GONE);

        holder.nameTextView.setText(connectionDO.getName());

        // The date label defaults to the formatted last-activity time. The extra title, an
        // official group id, the category, the type and the class-group rules may each overwrite
        // it below, and the last one that applies wins.
        holder.dateTime.setText(Helper.userFriendlyTimeInListItem(connectionDO.getLastActivityDatetime()));

        if (connectionDO.getExtraTitle() != null) {
            holder.dateTime.setText(connectionDO.getExtraTitle());
        }

        // indexOf(...) == 0 means the group id starts with lowercase "official". The badge check
        // near the end instead looks for "Official" anywhere, case-sensitive.
        if (connectionDO.getGroupId() != null && connectionDO.getGroupId().indexOf("official") == 0) {
            holder.dateTime.setText("OFFICIAL");
        }

        // All seven chips start hidden, so a row with fewer ages never shows chips left over from
        // a recycled row.
        holder.age_1.setVisibility(View.GONE);
        holder.age_2.setVisibility(View.GONE);
        holder.age_3.setVisibility(View.GONE);
        holder.age_4.setVisibility(View.GONE);
        holder.age_5.setVisibility(View.GONE);
        holder.age_6.setVisibility(View.GONE);
        holder.age_7.setVisibility(View.GONE);

        // The first six ages fill chips 1 to 6 with a " yr" suffix. Chip 7 appears only past six
        // and counts the remainder. Example: 8 ages fill chips 1 to 6, and chip 7 reads "+ 2
        // more". A null age list leaves all seven hidden.
        if (connectionDO.getAges() != null) {
            for (int i = 0; i < connectionDO.getAges().size(); i++) {
                if (i == 0) {
                    holder.age_1.setVisibility(View.VISIBLE);
                    holder.age_1.setText((String) connectionDO.getAges().get(i) + " yr");
                }
                if (i == 1) {
                    holder.age_2.setVisibility(View.VISIBLE);
                    holder.age_2.setText((String) connectionDO.getAges().get(i) + " yr");
                }
                if (i == 2) {
                    holder.age_3.setVisibility(View.VISIBLE);
                    holder.age_3.setText((String) connectionDO.getAges().get(i) + " yr");
                }
                if (i == 3) {
                    holder.age_4.setVisibility(View.VISIBLE);
                    holder.age_4.setText((String) connectionDO.getAges().get(i) + " yr");
                }
                if (i == 4) {
                    holder.age_5.setVisibility(View.VISIBLE);
                    holder.age_5.setText((String) connectionDO.getAges().get(i) + " yr");
                }
                if (i == 5) {
                    holder.age_6.setVisibility(View.VISIBLE);
                    holder.age_6.setText((String) connectionDO.getAges().get(i) + " yr");
                }
            }

            if (connectionDO.getAges().size() > 6) {
                holder.age_7.setVisibility(View.VISIBLE);
                holder.age_7.setText("+ " + (connectionDO.getAges().size() - 6) + " more");
            }
        }


        // Subtitle order: last-message text for non-hive rows, then the connection title, then the
        // type. An empty string counts as absent for the first two. The later rules below may
        // still replace the result.
        if (connectionDO.getText() != null && !"".equalsIgnoreCase(connectionDO.getText()) && connectionDO.getHiveGroup() == null) {
            holder.connectionTitleTextView.setText(connectionDO.getText());
        } else if (connectionDO.getConnectionTitle() != null && !"".equals(connectionDO.getConnectionTitle())) {
            holder.connectionTitleTextView.setText(connectionDO.getConnectionTitle());
        } else {
            holder.connectionTitleTextView.setText(connectionDO.getType());
        }

        if (usedForKidHiveFragment) {
            if (connectionDO.getSubtitle() != null) {
                holder.connectionTitleTextView.setText(connectionDO.getSubtitle());
            }
        }

        String category = connectionDO.getCategory();

        // apartment_group rows get a fixed subtitle and an "Apartment" date label, whatever was
        // set above.
        if (category != null) {
            if ("apartment_group".equalsIgnoreCase(category)) {
                holder.connectionTitleTextView.setText("See your Apartment Kids Activities");
                holder.dateTime.setText("Apartment");
            }
        }


        // Only the part of the name before " @ " is used, capitalised word by word. Example: "blue
        // room @ town" gives "Chat with Hive Admin about Blue Room". The date label becomes the
        // kid count followed by " Kids".
        if (connectionDO.getCategory() != null && connectionDO.getCategory().equalsIgnoreCase("user_hive_connection_group")) {

            String[] connectionNameArr = connectionDO.getName().split(" @ ");
            holder.connectionTitleTextView.setText("Chat with Hive Admin about " + WordUtils.capitalize(connectionNameArr[0]));
            holder.dateTime.setText(connectionDO.getTotalKids() + " Kids");

        }

        // Needs a non-null type once the category check passes, because equalsIgnoreCase is called
        // on getType() directly.
        if (showConnectionTitle && connectionDO.getCategory() != null && "family".equalsIgnoreCase(connectionDO.getCategory()) &&
                connectionDO.getType().equalsIgnoreCase("group")) {
            holder.connectionTitleTextView.setText(connectionDO.getConnectionTitle());
            holder.dateTime.setText("Group");
        }

        // Hive group names are split on ":" and used only when there are exactly two parts.
        // Example: "Chess:Kid" shows "Kid of <hive name>" with "Discuss about Chess" when
        // Helper.isPhoneBasedAuth() is false. Under phone-based auth it shows "Chess" with
        // "Discuss with Parents ". Any other part count keeps the name and subtitle set above.
        if (connectionDO.getHiveGroup() != null && "1".equalsIgnoreCase(connectionDO.getHiveGroup())) {
            String[] nameArr = connectionDO.getName().split(":");
            if (nameArr.length == 2) {
                if (!Helper.isPhoneBasedAuth()) {
                    holder.nameTextView.setText(nameArr[1] + " of " + connectionDO.getHiveName());
                    holder.connectionTitleTextView.setText("Discuss about " + nameArr[0]);
                } else {
                    holder.nameTextView.setText(nameArr[0]);
                    holder.connectionTitleTextView.setText("Discuss with Parents ");
                }
            }
        }

        // These stay null unless the block below recognises a class group. The tap handler sends
        // them to the group detail screen only when classMode is "1".
        String classMode = null;
        String classModeActionBarTitle = null;
        String classModeActionBarSubtitle = null;

        // Any exception in this parsing is caught and logged, for example a null group id, a
        // non-numeric year or a short split array. Whatever was written to the views before the
        // throw stays on the row.
        try {
            // Detection is keyed on the subtitle text the earlier rules produced, not on a data
            // field. Changing an earlier subtitle rule can therefore turn this block on or off.
            if (holder.connectionTitleTextView.getText().toString().indexOf(" going there") >= 0 || holder.connectionTitleTextView.getText().toString().indexOf(" in ") >= 0) {

                // A class group id has exactly three "__" parts. Index 1 is the class name, and
                // index 2 is a year or a year range written with "-".
                String[] groupIdArr = connectionDO.getGroupId().split("__");

                if (groupIdArr.length == 3) {
                    // Strips the "going there" phrasing. The year suffix is appended only when the
                    // text lacks any of "-", "(" and ")".
                    String newConnectionTitle = holder.connectionTitleTextView.getText().toString();
                    newConnectionTitle = newConnectionTitle.replace(" is going there", "");
                    newConnectionTitle = newConnectionTitle.replace(" are going there", "");

                    if (newConnectionTitle.indexOf("-") >= 0 && newConnectionTitle.indexOf("(") >= 0 && newConnectionTitle.indexOf(")") >= 0) {
                        holder.connectionTitleTextView.setText(newConnectionTitle);
                    } else {
                        holder.connectionTitleTextView.setText(newConnectionTitle + " in year " + groupIdArr[2]);
                    }
                    // The class name replaces the row name, for example "STD 1" becomes "STD 1
                    // Class".
                    holder.nameTextView.setText(groupIdArr[1] + " Class");

                    // Only the part before the first "-" is parsed, so a single year works too.
                    // Example: a range starting three years before the current year gives "3 years
                    // ago", one year back gives "1 year ago", and the current or a future year
                    // gives "NOW".
                    String[] yearRange = groupIdArr[2].split("-");

                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    int yearsAgo = year - Integer.parseInt(yearRange[0]);
                    if (yearsAgo <= 0) {
                        holder.dateTime.setText("NOW");
                    } else if (yearsAgo == 1) {
                        holder.dateTime.setText(yearsAgo + " year ago");
                    } else {
                        holder.dateTime.setText(yearsAgo + " years ago");
                    }

                    // Forces the date label visible for class groups.
                    holder.dateTime.setVisibility(View.VISIBLE);

                    // HIVE_NAME stays in this template on purpose: the invite listener replaces it
                    // with the row name when tapped.
                    titleToSelectParents = "Parents of " + groupIdArr[1] + " Class (" + groupIdArr[2] + " at HIVE_NAME)";

                    holder.activityImage.setVisibility(View.VISIBLE);

                    System.out.println("=== ... " + groupIdArr[0] + " // " + Helper.hiveImage(groupIdArr[1]));

                    // The class name is matched case-insensitively against these entries. A match
                    // hides the activity image layout. Otherwise the image from Helper.hiveImage
                    // for the class name is loaded and its layout shown.
                    String[] classStandard = {"PreSchool", "Nursury", "Junior KG", "Senior KG", "STD 1", "STD 2", "STD 3", "STD 4"};

                    boolean inSchool = false;

                    for (int i = 0; i < classStandard.length; i++) {
                        if (classStandard[i].equalsIgnoreCase(groupIdArr[1])) {
                            inSchool = true;
                            break;
                        }
                    }

                    if (inSchool) {
                        holder.circulrPicActivityLayout.setVisibility(View.GONE);
                    } else {
                        GlideApp.with(context)
                                .load(Helper.hiveImage(groupIdArr[1]))
                                .centerCrop()
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.activityImage);
                        holder.circulrPicActivityLayout.setVisibility(View.VISIBLE);
                    }

                    // Marks the row as a class group for the tap handler. The action bar title
                    // repeats the class name and the year part from the group id.
                    classMode = "1";
                    classModeActionBarTitle = groupIdArr[1] + " Class (" + groupIdArr[2] + ")";
                    classModeActionBarSubtitle = "Explore kids' activities of this class";
                    if (holder.connectionTitleTextView.getText().toString().indexOf(" in ") >= 0) {
                        String str = holder.connectionTitleTextView.getText().toString();
                        str = str.substring(0, str.indexOf(" in "));
                        classModeActionBarSubtitle = "Explore kids activities of this class";
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("===>> EXP " + ex.getMessage());
        }

        // Final copies let the anonymous click listeners below capture this row's computed values.
        final String titleToSelectParentsFinal = titleToSelectParents;
        final String classModeFinal = classMode;
        final String classModeActionBarTitleFinal = classModeActionBarTitle;
        final String classModeActionBarSubtitleFinal = classModeActionBarSubtitle;


        // Only rows with no category get this label. A family or friend type replaces the date
        // label unless hive labels are suppressed.
        if (connectionDO.getCategory() == null) {
            if (!doNotShowHiveLabel &&
                    connectionDO.getType() != null && ("family".equalsIgnoreCase(connectionDO.getType())
                    || "friend".equalsIgnoreCase(connectionDO.getType()))) {
                holder.dateTime.setText(connectionDO.getType());
            }
        }

        // This runs after the class-group block, so it can replace a class-group subtitle with the
        // last message.
        if (showLastMessage) {
            System.out.println("--- CHAT HERE #1 " + connectionDO.getName() + " :: " + connectionDO.getText());
            if (connectionDO.getText() != null && !"".equalsIgnoreCase(connectionDO.getText()) && connectionDO.getHiveGroup() == null) {
                holder.connectionTitleTextView.setText(connectionDO.getText());
            }
        }

        holder.groupMembers.setText(connectionDO.getTotalMembers());
        holder.groupKids.setText(connectionDO.getTotalKids());
        holder.groupHives.setText(connectionDO.getTotalHives());

        System.out.println("--- >>:: " + connectionDO.getName() + " // " + connectionDO.getHiveGroup() + " // " + connectionDO.getHiveProfilePic());
        // The main image defaults to the row's own picture. Hive groups switch it to the hive
        // picture below, except under phone-based auth.
        String profilePic = connectionDO.getProfilePic();

        // For a hive group with a hive picture, when auth is not phone-based, the row's own
        // picture moves into the small kid overlay and the main image becomes the hive picture.
        // Under phone-based auth the overlay keeps the GONE set at the top and the main image
        // stays the row's picture.
        if (connectionDO.getHiveGroup() != null && connectionDO.getHiveGroup().equalsIgnoreCase("1")
                && connectionDO.getHiveProfilePic() != null) {
            if (!Helper.isPhoneBasedAuth()) {
                if (connectionDO.getProfilePic() != null) {
                    holder.kidInHiveImageLayout.setVisibility(View.VISIBLE);
                    GlideApp.with(context)
                            .load(connectionDO.getProfilePic())
                            .centerCrop()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.kidInHiveImage);
                    System.out.println("HIVE_GROUP_KID_IMAGE : " + connectionDO.getProfilePic());
                } else {
                    holder.kidInHiveImageLayout.setVisibility(View.GONE);
                }
                profilePic = connectionDO.getHiveProfilePic();
            }
        } else {
            holder.kidInHiveImageLayout.setVisibility(View.GONE);
        }


        Log.d("NAME_TYPE", connectionDO.getName() + " : " + connectionDO.getType() + " : " + connectionDO.getCategory());


        // Session.selectedTabIndex is read at bind time. Rows bound before a tab switch keep the
        // old scheme until they are bound again. Tab index 2 hides the counter here and chooses
        // the image shape by category and type. Other tabs show the direct count and the online
        // dot.
        if (Session.selectedTabIndex == 2) {
            holder.totalNewMessagesTextView.setVisibility(View.INVISIBLE);
            // Rows without a category, and apartment groups, use the hexagon image. The official
            // badge starts hidden and shows only for system-generated rows that have at least one
            // connected connection.
            if (connectionDO.getCategory() == null || "apartment_group".equalsIgnoreCase(category)) {

                holder.circulrPicLayout.setVisibility(View.GONE);
                holder.hexagonPicLayout.setVisibility(View.VISIBLE);

                holder.officialBadge.setVisibility(View.GONE);

                if (doNotShowHiveLabel) {
                    holder.hexagonPicLayout.setVisibility(View.GONE);
                } else {
                    GlideApp.with(context).load(profilePic).centerCrop().thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.hexagonImage);
                }

                if ("1".equals(connectionDO.getSystemGenerated())) {
                    if (connectionDO.getConnectedConnections() != null && connectionDO.getConnectedConnections().size() != 0) {
                        holder.officialBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.officialBadge.setVisibility(View.GONE);
                    }
                }

            } else if ("kid".equalsIgnoreCase(connectionDO.getType()) || "group".equalsIgnoreCase(connectionDO.getType())) {
                // Kid and group types that have a category use the circular image. The badge
                // follows the same system-generated rule.
                holder.onlineStatusTextView.setVisibility(View.INVISIBLE);
                holder.hexagonPicLayout.setVisibility(View.GONE);
                holder.circulrPicLayout.setVisibility(View.VISIBLE);
                if ("1".equals(connectionDO.getSystemGenerated())) {
                    if (connectionDO.getConnectedConnections() != null && connectionDO.getConnectedConnections().size() != 0) {
                        holder.officialBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.officialBadge.setVisibility(View.GONE);
                    }
                }
                if (doNotShowHiveLabel) {
                    holder.circulrPicLayout.setVisibility(View.GONE);
                } else {
                    GlideApp.with(context).load(profilePic).centerCrop().thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.circularImage);
                }
            } else {
                // Remaining types use the hexagon image with no badge. The online indicator
                // background comes from getOnline, and a null value takes the same background as
                // "0".
                if (connectionDO.getOnline() == null || "0".equalsIgnoreCase(connectionDO.getOnline())) {
                    holder.onlineStatusTextView.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.user_online_indicator_background));
                } else {
                    holder.onlineStatusTextView.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.user_offline_indicator_background));
                }

                holder.circulrPicLayout.setVisibility(View.GONE);
                holder.hexagonPicLayout.setVisibility(View.VISIBLE);
                holder.officialBadge.setVisibility(View.GONE);

                if (doNotShowHiveLabel) {
                    holder.hexagonPicLayout.setVisibility(View.GONE);
                } else {
                    GlideApp.with(context).load(profilePic).centerCrop().thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.hexagonImage);
                }
            }
        } else {
            // Kid rows are skipped, so their counter keeps its earlier visibility. Other rows show
            // the direct count only when it is non-null, non-empty and not "0".
            if (!"kid".equalsIgnoreCase(connectionDO.getType())) {
                Log.d("newmsg1", connectionDO.getName());
                if (!("0".equals(connectionDO.getTotalNewMessages())) && connectionDO.getTotalNewMessages() != null && !"".equals(connectionDO.getTotalNewMessages())) {
                    Log.d("newmsg3", connectionDO.getName());
                    holder.totalNewMessagesTextView.setVisibility(View.VISIBLE);
                    holder.totalNewMessagesTextView.setText(connectionDO.getTotalNewMessages());
                } else {
                    Log.d("newmsg2", connectionDO.getName());
                    holder.totalNewMessagesTextView.setVisibility(View.INVISIBLE);
                }
            }


            // The online dot is shown for types other than kid and group. Its background follows
            // the same null-or-"0" rule as in tab 2.
            if (!"kid".equalsIgnoreCase(connectionDO.getType()) && !"group".equalsIgnoreCase(connectionDO.getType())) {
                if (connectionDO.getOnline() == null || "0".equalsIgnoreCase(connectionDO.getOnline())) {
                    holder.onlineStatusTextView.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.user_online_indicator_background));
                } else {
                    holder.onlineStatusTextView.setBackground(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.user_offline_indicator_background));
                }
                holder.onlineStatusTextView.setVisibility(View.VISIBLE);
            }


            // Hive and hive connection groups use the hexagon image with no online dot. All other
            // rows use the circular image.
            if ("hive_group".equals(connectionDO.getCategory()) || "user_hive_connection_group".equals(connectionDO.getCategory())) {
                holder.hexagonPicLayout.setVisibility(View.VISIBLE);
                holder.circulrPicLayout.setVisibility(View.GONE);
                holder.onlineStatusTextView.setVisibility(View.GONE);

                if (doNotShowHiveLabel) {
                    holder.hexagonPicLayout.setVisibility(View.GONE);
                } else {
                    GlideApp.with(context).load(profilePic).centerCrop().thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.hexagonImage);
                }

            } else {

                holder.hexagonPicLayout.setVisibility(View.GONE);
                holder.circulrPicLayout.setVisibility(View.VISIBLE);

                if (doNotShowHiveLabel) {
                    holder.circulrPicLayout.setVisibility(View.GONE);
                } else {
                    GlideApp.with(context).load(profilePic).centerCrop().thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.circularImage);

                }
            }

            // Rows that are not system-generated keep their earlier badge visibility until the
            // group id check near the end of this method.
            if ("1".equals(connectionDO.getSystemGenerated())) {
                if (connectionDO.getConnectedConnections() != null && connectionDO.getConnectedConnections().size() != 0) {
                    holder.officialBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.officialBadge.setVisibility(View.GONE);
                }
            }
        }

        // This block has the final say on the unread badge and overrides the visibility set in
        // both tab branches above. It adds the direct and topic counts. The direct count may be
        // empty, otherwise both must be numeric strings. For example, "3" and "2" show "5". When
        // both are null or "0" the badge is set to GONE.
        int totalMessages = 0;

        if (connectionDO.getTotalNewMessages() != null && !"0".equalsIgnoreCase(connectionDO.getTotalNewMessages()) && !"".equals(connectionDO.getTotalNewMessages())) {
            totalMessages = totalMessages + Integer.parseInt(connectionDO.getTotalNewMessages());
            System.out.println("--- 77 #1 " + connectionDO.getTotalNewMessages() + " : " + totalMessages);
        }

        if (connectionDO.getTotalNewTopicMessages() != null && !"0".equalsIgnoreCase(connectionDO.getTotalNewTopicMessages())) {
            totalMessages = totalMessages + Integer.parseInt(connectionDO.getTotalNewTopicMessages());
            System.out.println("--- 77 #1 " + connectionDO.getTotalNewTopicMessages() + " : " + totalMessages);
        }

        if (totalMessages != 0) {
            holder.totalNewMessagesTextView.setText("" + totalMessages);
            holder.totalNewMessagesTextView.setVisibility(View.VISIBLE);
        } else {
            holder.totalNewMessagesTextView.setVisibility(View.GONE);
        }


        // While the flag is false, both listeners are replaced on every bind. A recycled holder
        // therefore always acts on the row it currently shows.
        if (!doNotAttachOnClick) {
            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PopupMenu popup = new PopupMenu(context, holder.options);
                    popup.inflate(R.menu.menu_kid_list_options);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    System.out.println("===>> >> " + connectionDO.getName() + " // " + connectionDO.getType() + " // " + connectionDO.getGroupId());

                    // This writes the adapter-wide field before routing, so the HIVE_MODE extra
                    // below already carries "1" for this tap.
                    if ("apartment_group".equalsIgnoreCase(connectionDO.getCategory())) {
                        hiveMode = "1";
                    }

                    // Group rows open a map, the group detail screen or the group chat. Any other
                    // type opens a one-to-one chat.
                    if ("group".equals(connectionDO.getType())) {
                        if ("1".equals(connectionDO.getSystemGenerated())) {
                            System.out.println("===>> >> " + connectionDO.getSystemGenerated());
                            // System-generated groups whose id contains neither "__" nor "place_"
                            // open the location in the maps activity named here. The query is
                            // built from latitude, longitude and the name as a label.
                            if (connectionDO.getGroupId() != null && connectionDO.getGroupId().indexOf("__") == -1 && connectionDO.getGroupId().indexOf("place_") == -1) {
                                String strUri = "http://maps.google.com/maps?q=loc:" + connectionDO.getLatitude() + "," +
                                        connectionDO.getLongitude() + " (" + connectionDO.getName() + ")";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                context.startActivity(intent);
                            } else {
                                // Other system-generated groups, including class ids with "__",
                                // open group detail. Apartment and class-group extras are added
                                // only when they apply.
                                Intent intent = new Intent(context, GroupDetailTabsActivity.class);
                                if (connectionDO.getCategory() != null && "apartment_group".equalsIgnoreCase(connectionDO.getCategory())) {
                                    intent.putExtra("APARTMENT_MODE", "1");
                                    System.out.println("===>> >> #11");
                                }

                                if (classModeFinal != null && "1".equalsIgnoreCase(classModeFinal)) {
                                    intent.putExtra("CLASS_MODE", classModeFinal);
                                    intent.putExtra("CLASS_MODE_ACTION_BAR_TITLE", classModeActionBarTitleFinal);
                                    intent.putExtra("CLASS_MODE_ACTION_BAR_SUBTITLE", classModeActionBarSubtitleFinal);
                                    System.out.println("===>> >> #22");
                                }

                                intent.putExtra("HIVE_MODE", hiveMode);
                                intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                                intent.putExtra("LOC_LATITUDE", connectionDO.getLatitude());
                                intent.putExtra("LOC_LONGITUDE", connectionDO.getLongitude());
                                // The hive picture is preferred over the row picture whenever it
                                // is present.
                                if (connectionDO.getHiveProfilePic() != null) {
                                    intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getHiveProfilePic());
                                } else {
                                    intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getProfilePic());
                                }
                                context.startActivity(intent);
                            }
                        } else {
                            // Non-system-generated groups open group detail when
                            // showConnectionTitle is set. Otherwise they open the group chat
                            // stored under groupChats/ plus the group id.
                            if (showConnectionTitle) {
                                Intent intent = new Intent(context, GroupDetailTabsActivity.class);
                                if (connectionDO.getCategory() != null && "apartment_group".equalsIgnoreCase(connectionDO.getCategory())) {
                                    intent.putExtra("APARTMENT_MODE", "1");
                                }
                                intent.putExtra("HIVE_MODE", hiveMode);
                                intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                                intent.putExtra("LOC_LATITUDE", connectionDO.getLatitude());
                                intent.putExtra("LOC_LONGITUDE", connectionDO.getLongitude());
                                if (connectionDO.getHiveProfilePic() != null) {
                                    intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getHiveProfilePic());
                                } else {
                                    intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getProfilePic());
                                }
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, ChatActivity.class);
                                intent.putExtra("MESSAGES_CHILD", "groupChats/" + connectionDO.getGroupId());
                                intent.putExtra("GROUP_ID", connectionDO.getGroupId());
                                intent.putExtra("LOC_LATITUDE", connectionDO.getLatitude());
                                intent.putExtra("LOC_LONGITUDE", connectionDO.getLongitude());

                                if (connectionDO.getHiveProfilePic() != null) {
                                    intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getHiveProfilePic());
                                } else {
                                    intent.putExtra("GROUP_PROFILE_PIC", connectionDO.getProfilePic());
                                }

                                if (connectionDO.getHiveProfilePic() != null) {
                                    intent.putExtra("INPUT_PROFILE_PIC", connectionDO.getHiveProfilePic());
                                } else {
                                    intent.putExtra("INPUT_PROFILE_PIC", connectionDO.getProfilePic());
                                }
                                // The chat header reads the bound views, so it shows whatever the
                                // binding rules wrote, such as a class name, rather than the raw
                                // data fields.
                                intent.putExtra("INPUT_TITLE", holder.nameTextView.getText().toString());
                                intent.putExtra("INPUT_SUBTITLE", holder.connectionTitleTextView.getText().toString());

                                context.startActivity(intent);
                            }
                        }
                    } else {
                        String firebaseId1 = connectionDO.getUid();
                        // Requires a signed-in user: getCurrentUser() returns null when nobody is
                        // signed in, and the chained getUid() would then throw.
                        String firebaseId2 = FirebaseAuth.getInstance().getCurrentUser().getUid();


                        // A row without a uid opens nothing.
                        if (firebaseId1 == null || firebaseId2 == null)
                            return;

                        // Chat key: both user ids in sorted order, so both users share the same path
                        String key;
                        // Example: ids "b" and "a" give "a/b" whichever of the two users taps.
                        if (firebaseId1.compareTo(firebaseId2) < 0) {
                            key = firebaseId1 + "/" + firebaseId2;
                        } else {
                            key = firebaseId2 + "/" + firebaseId1;
                        }
                        // Open the chat activity with the key of this conversation
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("MESSAGES_CHILD", "chats/" + key);
                        // USER_ID is the other participant. It is the row's uid unless that equals
                        // the current user's id, compared ignoring case.
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase(firebaseId1)) {
                            intent.putExtra("USER_ID", firebaseId2);
                        } else {
                            intent.putExtra("USER_ID", firebaseId1);
                        }
                        context.startActivity(intent);
                    }
                }
            });
        }

        // The join button is hidden on every row, keeping its space in the layout.
        holder.joinGroupButton.setVisibility(View.INVISIBLE);

        System.out.println("PLACEID_IN_SESSION" + connectionDO.getHiveId() + ":" + connectionDO.getGroupId() + ":" + Session.newPlaceId);

        // In invite mode this replaces the row listener set above. It is attached even when
        // doNotAttachOnClick is true, so the whole row opens the parent picker.
        if (groupId != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SelectHiveParentsActivity.class);
                    intent.putExtra("INVITE_TO_GROUP_ID", groupId);
                    intent.putExtra("INVITE_TO_GROUP_NAME", groupName);
                    intent.putExtra("GROUP_ID", connectionDO.getGroupId());

                    // Example: with the name "Oak", the default template gives "Oak", and a class
                    // template gives "Parents of STD 1 Class (<year part> at Oak)".
                    String titleToSelectParents = titleToSelectParentsFinal.replace("HIVE_NAME", connectionDO.getName());

                    intent.putExtra("HIVE_NAME", titleToSelectParents);
                    context.startActivity(intent);
                }
            });
        }

        System.out.println("GROUP_ID_FOR DATA " + connectionDO.getGroupId());

        // This decides the official badge: "Official" anywhere in the group id, case-sensitive,
        // shows it, and anything else hides it, overriding the earlier rules. A null group id
        // throws NullPointerException, which is caught and leaves the earlier visibility.
        try {
            if (connectionDO.getGroupId().contains("Official")) {
                holder.officialBadge.setVisibility(View.VISIBLE);
            } else {
                holder.officialBadge.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Hides the online indicator on every row, whatever the branches above set.
        holder.onlineStatusTextView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed filtered list, not the full list, so positions match what
        // onBindViewHolder reads.
        return mFilteredData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<ConnectionDO> resultList;

                // An empty query restores the full list. Otherwise a row matches when its name or
                // connection title contains the query, ignoring case. The name must be non-null;
                // a null connection title does not match.
                if (charString.isEmpty()) {

                    resultList = connections;

                } else {

                    String query = charString.toLowerCase();

                    List<ConnectionDO> filteredList = new ArrayList<>();

                    int counter = 0;

                    // Scans originalConnections, so each query starts from the full list rather
                    // than from the previous result. Example: "ab" then "a" can bring back rows
                    // that "ab" dropped.
                    for (ConnectionDO connection : originalConnections) {

                        counter++;

                        Log.e("search_text_data", connection.getName());

                        if (connection.getName().toLowerCase().contains(query) || (connection.getConnectionTitle() != null && connection.getConnectionTitle().toLowerCase().contains(query))) {
                            Log.e("search_text_found", connection.getName());
                            filteredList.add(connection);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // The list travels in values only; count is left unset, and publishResults reads
                // nothing else.
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The unchecked cast holds because performFiltering always stores a
                // List<ConnectionDO> in values. notifyDataSetChanged then redraws every row
                // against the new list.
                mFilteredData = (List<ConnectionDO>) filterResults.values;

                if (mFilteredData.size() > 1) {
                    System.out.println("-- 00 -- " + mFilteredData.get(0).getName());
                    System.out.println("-- 00 -- " + mFilteredData.get(0).getProfilePic());
                    System.out.println("-- 00 -- " + mFilteredData.get(0).getHiveProfilePic());
                }

                notifyDataSetChanged();

            }
        };
    }

    /**
     * Looks up each row view once when the item is inflated, so binding never searches the view
     * hierarchy again. Every cast must match the view type in item_group_message, or construction
     * throws ClassCastException.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {


        TextView nameTextView, connectionTitleTextView, totalNewMessagesTextView, onlineStatusTextView, groupMembers, groupKids, groupHives;
        PolygonImageView circularImage, hexagonImage, activityImage;
        ImageView options;
        Button joinGroupButton;
        RelativeLayout itemLayout, circulrPicLayout, circulrPicActivityLayout, hexagonPicLayout;
        TextView dateTime;
        RelativeLayout officialBadge;
        LinearLayout info_layout;

        RelativeLayout kidInHiveImageLayout;
        PolygonImageView kidInHiveImage;

        /**
         * Six chips for single ages plus a seventh that shows the overflow count.
         */
        TextView age_1, age_2, age_3, age_4, age_5, age_6, age_7;

        public GroupViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            connectionTitleTextView = (TextView) v.findViewById(R.id.connectionTitleTextView);
            totalNewMessagesTextView = (TextView) v.findViewById(R.id.totalNewMessagesTextView);
            onlineStatusTextView = (TextView) v.findViewById(R.id.onlineStatusTextView);
            groupMembers = (TextView) v.findViewById(R.id.group_members);
            groupKids = (TextView) v.findViewById(R.id.group_kids);
            groupHives = (TextView) v.findViewById(R.id.group_hives);

            circularImage = (PolygonImageView) v.findViewById(R.id.circularImageView);
            hexagonImage = (PolygonImageView) v.findViewById(R.id.hexagonImageView);
            activityImage = (PolygonImageView) v.findViewById(R.id.circularActivityImageView);
            options = (ImageView) v.findViewById(R.id.chat_options);
            joinGroupButton = (Button) v.findViewById(R.id.join_group_btn);

            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
            circulrPicLayout = (RelativeLayout) v.findViewById(R.id.circular_pic_layout);
            circulrPicActivityLayout = (RelativeLayout) v.findViewById(R.id.circular_pic_activity_layout);
            hexagonPicLayout = (RelativeLayout) v.findViewById(R.id.hexagon_pic_layout);
            dateTime = (TextView) v.findViewById(R.id.dateTime);

            officialBadge = (RelativeLayout) v.findViewById(R.id.official_badge_layout);
            info_layout = (LinearLayout) v.findViewById(R.id.info_layout);


            kidInHiveImageLayout = (RelativeLayout) v.findViewById(R.id.kid_in_hive_layout);
            kidInHiveImage = (PolygonImageView) v.findViewById(R.id.kid_in_hive_image);

            age_1 = (TextView) v.findViewById(R.id.age_1);
            age_2 = (TextView) v.findViewById(R.id.age_2);
            age_3 = (TextView) v.findViewById(R.id.age_3);
            age_4 = (TextView) v.findViewById(R.id.age_4);
            age_5 = (TextView) v.findViewById(R.id.age_5);
            age_6 = (TextView) v.findViewById(R.id.age_6);
            age_7 = (TextView) v.findViewById(R.id.age_7);

        }
    }

    /**
     * Shows a rectangular guide overlay centred on view. It appears after a 200 ms delay, closes
     * on touch or back, and reports to this adapter. The constructor's context must be an
     * Activity, or the cast throws ClassCastException. id is passed to the builder as the usage
     * id.
     */
    public void showIntro(View view, String id, String text, Focus focusType) {
        Activity activity = (Activity) context;
        new GuideView.Builder(activity)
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
                .setShape(ShapeType.RECTANGLE)
                .show();
    }

    /**
     * Clicks on the overlay are ignored.
     */
    @Override public void onUserClicked(String materialIntroViewId) {
    }
}
