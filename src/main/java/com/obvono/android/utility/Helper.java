/*
 * Static helpers for a Firebase-backed Android app. They cover shared Realtime Database and
 * Firestore handles, UTC timestamp strings and readable relative times, age and birthday checks,
 * counts and lists built from a group's hives, users and kids, rough distances, phone-number group
 * invitations sent by SMS, post likes and comments, and launcher badge and app-update prompts.
 * Timestamps from getCurrentDatetime are stored on likes, comments and a post's updatedDatetime,
 * and the time readers parse that same ISO form back. Several group methods write back into the
 * HiveDO and UserDO objects held by the GroupDO they read, so results depend on which of them ran
 * before.
 */
package com.obvono.android.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.obvono.android.R;
import com.obvono.android.dataobject.CommentDO;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.GroupInvitationDO;
import com.obvono.android.dataobject.GroupNumbersDO;
import com.obvono.android.dataobject.HiveDO;
import com.obvono.android.dataobject.LikeDO;
import com.obvono.android.dataobject.TrimmedUserForGroupDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.dataobject.UserMiniDO;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.ocpsoft.prettytime.PrettyTime;

public class Helper {

    /**
     * Cached by getInstance. Persistence must be switched on before the database is used for
     * anything else, so Realtime Database access should come through getInstance rather than
     * FirebaseDatabase.getInstance directly.
     */
    private static FirebaseDatabase database;
    private static FirebaseFirestore datastore;
    public static String APP_VERSION = "1.0";


    /**
     * The first call creates the handle and enables on-disk persistence. Later calls return the
     * same object without touching its settings.
     */
    public static FirebaseDatabase getInstance() {
        if (database == null) {
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
        }
        return database;
    }

    /**
     * Cached the same way as the Realtime Database handle, but no settings are applied to the
     * Firestore instance.
     */
    public static FirebaseFirestore getFirestoreInstance() {
        if (datastore == null) {
            datastore = FirebaseFirestore.getInstance();

        }
        return datastore;
    }

    /**
     * Both arguments are comma-separated lists that must line up by position. The first type equal
     * to activityName, ignoring case, picks the image at the same index. Example: types
     * "Art,Dance", images "a.png,b.png" and activityName "dance" give index 1, so "b.png". No
     * match gives "". A matched index past the end of the image list throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getActivityDefaultPhoto(String activityName, String hiveTypes, String hiveTypeDefaultImages) {
        String[] hiveTypesArr = hiveTypes.split(",");
        String[] hiveTypeDefaultImagesArr = hiveTypeDefaultImages.split(",");
        int selectedIndex = -1;
        for (int i = 0; i < hiveTypesArr.length; i++) {
            if (hiveTypesArr[i].equalsIgnoreCase(activityName)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != -1) {
            return hiveTypeDefaultImagesArr[selectedIndex];
        } else {
            return "";
        }
    }


    /**
     * Expects month/day/year text. SimpleDateFormat is lenient by default, so an out-of-range
     * month or day rolls into a later date rather than failing. Unparseable or null input is
     * swallowed by the catch and gives 0.
     */
    public static int getKidAgeInYears(String dateOfBirth) {
        int returnAge = 0;
        try {
            DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            Date birthDate = formatter.parse(dateOfBirth);

            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(birthDate);
            // A birth date after the current moment counts as age 0 instead of a negative number.
            if (dob.after(now)) {
                return returnAge;
            }
            // The calendar years are subtracted, less one when this year's birthday is still to
            // come, so the result is the completed years. Born in December and checked the next
            // January gives 0.
            int yearEnd = now.get(Calendar.YEAR);
            int yearStart = dob.get(Calendar.YEAR);
            returnAge = yearEnd - yearStart;
            if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                returnAge--;
            }


            return returnAge;

        } catch (Exception ex) {

        }

        return returnAge;


    }

    /**
     * Shows a short Snackbar. The Material library throws IllegalArgumentException when the view
     * has no suitable parent to attach to.
     */
    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * True for null, "" and whitespace-only text, because the value is trimmed before the
     * comparison.
     */
    public static boolean isEmpty(String val) {
        if (val == null || "".equalsIgnoreCase(val.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Produces yyyy-MM-ddTHH:mm:ssZ in UTC, with no fractional seconds. Only the formatter's zone
     * matters, because Calendar.getTime is an instant that does not depend on the calendar's zone.
     * This exact shape meets the length rule that toCalendar relies on.
     */
    public static String getCurrentDatetime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String output = format.format(cal.getTime());
        // SimpleDateFormat cannot put a literal T between two pattern letters in this pattern, so
        // a space is formatted and then swapped for T, and the trailing Z marks UTC.
        output = output.replace(" ", "T");
        return output + "Z";
    }

    /**
     * Same output shape as getCurrentDatetime, shifted by sec seconds. Negative values move back
     * in time. Example: sec 90 adds 90000 ms. sec * 1000 is computed in int before it is added to
     * the long, so values above 2147483 overflow.
     */
    public static String getCurrentDatetimeByAddSec(int sec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = cal.getTime();
        d.setTime(d.getTime() + (sec * 1000));
        String output = format.format(d);
        output = output.replace(" ", "T");
        return output + "Z";
    }

    /**
     * Gives yyyy-MM-dd. The formatter has no zone set, so the date is taken in the device's
     * default zone; the UTC zone on the Calendar does not reach the formatted text.
     */
    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(cal.getTime());
    }

    /**
     * Four-digit UTC year as text, which yearsAgo parses as an integer.
     */
    public static String getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(cal.getTime());
    }

    /**
     * Removes every whitespace character, including tabs and line breaks, not only spaces. Null
     * input throws NullPointerException.
     */
    public static String removeWhiteSpace(String st) {
        return st.replaceAll("\\s", "");
    }

    /**
     * Input without "GMT" is rewritten so the pattern's z can read the offset. For example,
     * yyyy-MM-ddTHH:mm:ss+05:30 becomes yyyy-MM-dd HH:mm:ss GMT+05:30. PrettyTime then renders the
     * instant relative to now. When parsing fails, the caller gets back the rewritten string, not
     * the original one.
     */
    public static String prettyTime(String dateTime) {

        try {

            if (dateTime.indexOf("GMT") == -1) {
                // Every T in the string is replaced, not only the date/time separator.
                dateTime = dateTime.replace("T", " ");
                dateTime = dateTime.replace("+", " GMT+");
            }

            PrettyTime p = new PrettyTime();

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // This formatter has no zone set, but the offset parsed from the text fixes the
            // instant, so the default zone does not change the result.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            cal.setTime(format.parse(dateTime));
            dateTime = p.format(cal);

            return dateTime;
        } catch (Exception ex) {

        }

        return dateTime;
    }

    /**
     * Joda parses the ISO text, and a Duration from that instant to the current UTC moment picks
     * the largest whole unit above zero. Example: 90 minutes ago gives 0 days and 1 hour, so "1
     * hour  ago". Future instants give negative units and fall through to "just now". Joda reads a
     * null argument as the current instant, which also gives "just now". Unparseable text is
     * caught and returns "".
     */
    public static String userReadableTime(String datetime) {

        String dateTime = "";
        PrettyTime p = new PrettyTime();

        try {

            DateTime now = new DateTime(DateTimeZone.UTC);

            DateTime jodaDateTime = new DateTime( datetime );

            Duration d = new Duration(jodaDateTime, now);
            long days = d.getStandardDays();
            long hours = d.getStandardHours();
            long mins = d.getStandardMinutes();

            if (days > 0) {
                if (days == 1) {
                    dateTime = days + " day ago";
                } else {
                    dateTime = days + " days ago";
                }
            } else if (hours > 0) {
                if (hours == 1) {
                    dateTime = hours + " hour  ago";
                } else {
                    dateTime = hours + " hours  ago";
                }
            } else if (mins > 0) {
                if (mins == 1) {
                    dateTime = mins + " minute ago";
                } else {
                    dateTime = mins + " minutes ago";
                }
            } else {
                dateTime = "just now";
            }

            return dateTime;
        } catch( Exception ex ) {
            System.out.println("===> " + ex.getMessage());
        }

        return dateTime;
    }

    /**
     * Requires exactly yyyy-MM-ddTHH:mm:ss followed by Z or a ±HH:MM offset. After Z becomes
     * +00:00 the string is 25 characters, and index 22 is the offset's colon. Strings shorter than
     * 23 characters make substring throw, which is turned into a ParseException. Fractional
     * seconds would move the colon, so index 22 would remove a different character.
     */
    public static Calendar toCalendar(String iso8601string)
            throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();
        String s = iso8601string.replace("Z", "+00:00");
        try {
            s = s.substring(0, 22) + s.substring(23); // to get rid of the ":"
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Invalid length", 0);
        }
        System.out.println("===> date before parsing " + s);
        // Z in the pattern reads RFC 822 offsets such as +0000, which have no colon. That is why
        // the colon is cut out first.
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
        calendar.setTime(date);
        return calendar;
    }


    /**
     * The birthday is split on "/" as day, month, year, and the year is only logged. Only the
     * current UTC month and the next one are considered. A birthday early next month is reported
     * as "Next Month" even when it falls within the days window. Any parse or index failure gives
     * "".
     */
    public static String isBirthdayInNextXDays(String birthday, int days) {

        String output = "";
        try {

            DateTime now = new DateTime(DateTimeZone.UTC);

            String[] birthdayArr = birthday.split("/");

            int birthdayDay = Integer.parseInt(birthdayArr[0]);
            int birthdayMonth = Integer.parseInt(birthdayArr[1]);
            int birthdayYear = Integer.parseInt(birthdayArr[2]);

            // Within the current month, diff is the birthday day minus today's day. Example with
            // days 7 and today the 10th: birthday on the 9th gives "Yesterday", the 10th gives
            // "Today", the 14th gives "In 4 days", and the 20th gives "This Month". The 8th or
            // earlier leaves "".
            if (birthdayMonth == now.getMonthOfYear()) {

                int diffInDays = birthdayDay - now.getDayOfMonth();
                System.out.println("===>> isBirthdayInNextXDays " + birthdayDay + "/" + birthdayMonth + "/" + birthdayYear + " :: Now " + now.getDayOfMonth() + "/" + now.getMonthOfYear() + "/" + now.getYear() + " :: Diff " + diffInDays);
                if (diffInDays == -1) {
                    output = "Yesterday";

                } else if (diffInDays == 0) {

                    output = "Today";

                } else if (diffInDays > 0 && diffInDays < days) {
                    output = "In " + diffInDays + " days";
                } else if (diffInDays > 0) {

                    output = "This Month";
                }
            } else {
                // The modulo makes December roll over to January: month 12 % 12 + 1 is 1, while
                // month 5 gives 6.
                if (birthdayMonth == now.getMonthOfYear() % 12 + 1) {
                    output = "Next Month";
                }
            }

        } catch (Exception ex) {
        }

        return output;
    }

    /**
     * Null or empty input returns "" before any parsing. The fields of the parsed value are
     * compared against UTC now and UTC yesterday by day-of-year plus year, so a match needs both
     * numbers to agree.
     */
    public static String userFriendlyTimeInListItem(String forDatetime) {

        if (forDatetime == null) {
            return "";
        }

        if (forDatetime.equalsIgnoreCase("")) {
            return "";
        }

        try {

            DateTime forThisDate = new DateTime(forDatetime);

            DateTime now = new DateTime(DateTimeZone.UTC);

            DateTime yesterday = new DateTime(DateTimeZone.UTC).minusDays(1);
            String forThisDateStr = "";
            String amPM = " AM";
            String forThisDateMinStr = "";
            // Minutes are padded to two digits, so 7 becomes "07".
            int forThisDateMin = forThisDate.getMinuteOfHour();
            if (forThisDateMin < 10) {
                forThisDateMinStr = "0" + forThisDateMin;
            } else {
                forThisDateMinStr = "" + forThisDateMin;
            }
            // Values on the same day show a 12-hour clock with zero-padded hours. Example: hour 15
            // and minute 7 give diff 3, so "03:07 PM". Hour 0 gives "12 ... AM", and hour 12 gives
            // diff 0, which becomes 12, so "12 ... PM".
            if (forThisDate.getDayOfYear() == now.getDayOfYear() && forThisDate.getYear() == now.getYear()) {


            /*
            00		12 AM
            01		01 AM
            02		02 AM
            03		03 AM
            04		04 AM
            05		05 AM
            06		06 AM
            07		07 AM
            08		08 AM
            09		09 AM
            10		10 AM
            11		11 AM
            12		12 PM
            13		01 PM
            14		02 PM
            15		03 PM
            16		04 PM
            17		05 PM
            18		06 PM
            19		07 PM
            20		08 PM
            21		09 PM
            22		10 PM
            23		11 PM
            */
                if (forThisDate.getHourOfDay() >= 12) {
                    amPM = " PM";
                }
                String hourStr = "";
                int hour = forThisDate.getHourOfDay();
                if (hour == 0) {
                    hourStr = "12";
                } else if (hour < 10) {
                    hourStr = "0" + hour;
                } else if (hour >= 10 && hour < 12) {
                    hourStr = "" + hour;
                } else if (hour >= 12) {
                    int diff = hour - 12;
                    if (diff == 0) {
                        diff = 12;
                    }
                    if (diff < 10) {
                        hourStr = "0" + diff;
                    } else if (diff >= 10) {
                        hourStr = "" + diff;
                    }
                }

                forThisDateStr = hourStr + ":" + forThisDateMinStr + "" + amPM;
            } else if (yesterday.getDayOfYear() == forThisDate.getDayOfYear() && yesterday.getYear() == forThisDate.getYear()) {
                // yesterday
                forThisDateStr = "Yesterday";
            } else {
                // last date
                DecimalFormat df = new DecimalFormat("00");
                // Older values show dd/MM/yyyy with day and month padded by DecimalFormat("00").
                // Example: the third day of month nine gives "03/09/" followed by the year.
                forThisDateStr = df.format(forThisDate.getDayOfMonth()) + "/" + df.format(forThisDate.getMonthOfYear()) + "/" + forThisDate.getYear();
                // Any result containing "1970" becomes "", so values near the Unix epoch show no
                // date at all.
                if (forThisDateStr.contains("1970")) {
                    forThisDateStr = "";
                }
            }

            return forThisDateStr;
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Returns the signed number of whole days from today's UTC date to this year's birthday. The
     * result is kept only in the range -2 to days - 1, and -1000 is the sentinel for everything
     * else. The birthday is never moved into next year, so one that has already passed early in
     * the year gives a large negative number and therefore -1000. Example: today the 10th and
     * birthday the 12th of the same month gives 2. An invalid date such as 29 February in a
     * non-leap year throws inside Joda and gives -1000.
     */
    public static int isBirthdayInNextXDaysV2(String birthday, int days) {

        try {

            DateTime now = new DateTime(DateTimeZone.UTC);
            System.out.println("===>> now " + now.getYear() + "::" + now.getMonthOfYear() + "::" + now.getDayOfMonth());
            String[] birthdayArr = birthday.split("/");

            int birthdayDay = Integer.parseInt(birthdayArr[0]);
            int birthdayMonth = Integer.parseInt(birthdayArr[1]);

            // The birthday is fixed to UTC midnight of the current year so that daysBetween
            // compares calendar dates only.
            DateTime birthdayDateTime = new DateTime(now.getYear(), birthdayMonth, birthdayDay, 0, 0, 0, DateTimeZone.UTC);
            System.out.println("===>> now " + birthdayDateTime.getYear() + "::" + birthdayDateTime.getMonthOfYear() + "::" + birthdayDateTime.getDayOfMonth());
            Days dateDiff = Days.daysBetween(now.toLocalDate(), birthdayDateTime.toLocalDate());

            System.out.println("===>> dateDiff : " + dateDiff.getDays());
            if (dateDiff.getDays() < -2 || dateDiff.getDays() >= days) {
                return -1000;
            }
            return dateDiff.getDays();

        } catch (Exception ex) {
        }
        return -1000;
    }

    /**
     * Counts distinct kids per kid type, taken from each kid entry's own type rather than the
     * hive's type. Counts are kept as decimal strings. The key type + "_" + userId stops a kid who
     * appears in several hives under the same type from being counted twice. Example: kid A as
     * "Dance" in two hives and kid B as "Dance" in one hive give "Dance" = "2".
     */
    public static Map<String, String> getGroupKidActivities(GroupDO groupDO) {

        Map<String, String> activities = new HashMap<>();
        Map<String, String> alreadyAddedThisKidToActivity = new HashMap<>();
        HashMap<String, HiveDO> hives = groupDO.getHives();
        if (hives != null) {
            HiveDO hiveDO = null;

            Iterator<Map.Entry<String, HiveDO>> it = hives.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<String, HiveDO> entry = it.next();
                hiveDO = entry.getValue();

                HashMap<String, UserMiniDO> kids = hiveDO.getKids();
                if (kids != null) {

                    Iterator<Map.Entry<String, UserMiniDO>> kidsIt = kids.entrySet().iterator();
                    while (kidsIt.hasNext()) {
                        Map.Entry<String, UserMiniDO> kid = kidsIt.next();
                        String type = kid.getValue().getType();
                        if (activities.get(type) == null) {
                            activities.put(type, "" + 0);
                        }
                        // Guarding with the composite key means a kid listed under two different
                        // types still counts once for each of those types.
                        if (alreadyAddedThisKidToActivity.get(type + "_" + kid.getValue().getUserId()) == null) {
                            String currentVal = activities.get(type);
                            int val = Integer.parseInt(currentVal);
                            val++;
                            System.out.println("____---- " + type + " : " + val);
                            activities.put(type, "" + val);
                            alreadyAddedThisKidToActivity.put(type + "_" + kid.getValue().getUserId(), "1");
                        }
                    }
                }


            }

        }
        return activities;
    }

    /**
     * Selects hives whose type equals activity, ignoring case, and merges their kids by map key. A
     * kid key found in several matching hives keeps the entry from the hive visited last. getHives
     * must not be null here, unlike in the methods that check for it.
     */
    public static Map<String, UserMiniDO> getGroupKidsDoingActivity(GroupDO groupDO, String activity) {
        Map<String, UserMiniDO> kidsDoingActivity = new HashMap<>();

        HashMap<String, HiveDO> hives = groupDO.getHives();
        HiveDO hiveDO = null;
        Iterator<Map.Entry<String, HiveDO>> it = hives.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, HiveDO> entry = it.next();
            hiveDO = entry.getValue();
            String type = hiveDO.getType();
            if (type != null && type.equalsIgnoreCase(activity)) {
                HashMap<String, UserMiniDO> kids = hiveDO.getKids();
                if (kids != null) {
                    Iterator<Map.Entry<String, UserMiniDO>> kidsIt = kids.entrySet().iterator();
                    while (kidsIt.hasNext()) {
                        Map.Entry<String, UserMiniDO> kid = kidsIt.next();
                        kidsDoingActivity.put(kid.getKey(), kid.getValue());
                    }

                }
            }

        }

        return kidsDoingActivity;
    }

    /**
     * Starts from the kids found by getGroupKidsDoingActivity. For each of them, it scans every
     * hive of a different type and counts each kid once per such type. Example: for activity
     * "Art", if kid A is also in a "Dance" hive and a "Yoga" hive, both "Dance" and "Yoga" get 1.
     * The work grows as the number of selected kids times all hive memberships.
     */
    public static Map<String, String> groupKidsDoingThisAlsoDoes(GroupDO groupDO, String activity) {

        Map<String, String> alsoDoes = new HashMap<>();
        Map<String, UserMiniDO> kids = getGroupKidsDoingActivity(groupDO, activity);
        HashMap<String, HiveDO> hives = groupDO.getHives();
        HiveDO hiveDO = null;

        HashMap<String, String> kidActivityMap = new HashMap<>();

        if (kids != null) {
            Iterator<Map.Entry<String, UserMiniDO>> kidsIt = kids.entrySet().iterator();
            while (kidsIt.hasNext()) {
                Map.Entry<String, UserMiniDO> kidEntry = kidsIt.next();
                if (hives != null) {
                    Iterator<Map.Entry<String, HiveDO>> hiveIt = hives.entrySet().iterator();
                    while (hiveIt.hasNext()) {
                        Map.Entry<String, HiveDO> hiveEntry = hiveIt.next();
                        hiveDO = hiveEntry.getValue();
                        String type = hiveDO.getType();
                        if (type != null && !type.equalsIgnoreCase(activity)) {
                            HashMap<String, UserMiniDO> hiveKids = hiveDO.getKids();
                            if (hiveKids != null) {
                                Iterator<Map.Entry<String, UserMiniDO>> hiveKidsIt = hiveKids.entrySet().iterator();
                                while (hiveKidsIt.hasNext()) {
                                    Map.Entry<String, UserMiniDO> kid = hiveKidsIt.next();
                                    // Kids are matched by their map keys, ignoring case. The
                                    // dedupe key below uses the userId instead, so the two must
                                    // agree for the counts to be right.
                                    if (kid.getKey().equalsIgnoreCase(kidEntry.getKey())) {
                                        if (alsoDoes.get(type) == null) {
                                            alsoDoes.put(type, "" + 0);
                                        }
                                        if (kidActivityMap.get(type + "_" + kid.getValue().getUserId()) == null) {
                                            int totalKids = Integer.parseInt(alsoDoes.get(type));
                                            totalKids++;
                                            alsoDoes.put(type, "" + totalKids);
                                            kidActivityMap.put(type + "_" + kid.getValue().getUserId(), "1");
                                        }

                                    }
                                }
                            }
                        }

                    }
                }
            }

        }


        return alsoDoes;
    }

    /**
     * Collects the kids of users who have accepted the group, meaning acceptedOn is set. Kids
     * whose userId contains "enterprise_" are skipped, and the rest are deduped by userId with a
     * linear scan. Each kid added gets its hive list and a distance label measured from the given
     * coordinates. Null coordinates, as passed by getGroupNumbers, make parseDouble throw, and the
     * catch then leaves the distance as "". The list order follows HashMap iteration.
     */
    public static ArrayList<UserDO> getKidsFromGroup(GroupDO groupDO, String longitude, String latitude) {

        ArrayList<UserDO> kidList = new ArrayList<>();
        Map<String, TrimmedUserForGroupDO> users = groupDO.getUsers();
        Iterator<Map.Entry<String, TrimmedUserForGroupDO>> userDOIterator = users.entrySet().iterator();
        while (userDOIterator.hasNext()) {
            Map.Entry<String, TrimmedUserForGroupDO> userEntry = userDOIterator.next();
            TrimmedUserForGroupDO user = userEntry.getValue();
            if (user.getAcceptedOn() != null) {


                // user has accepted group invitation so append his kids
                HashMap<String, UserDO> kids = user.getKids();
                if (kids != null) {
                    Iterator<Map.Entry<String, UserDO>> it = kids.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, UserDO> entry = it.next();
                        UserDO kid = entry.getValue();
                        // The "enterprise_" marker is the same one that isPhoneBasedAuth(String)
                        // tests for.
                        if (kid.getUserId().indexOf("enterprise_") >= 0) {
                            continue;
                        }
                        boolean found = false;
                        for (int i = 0; i < kidList.size(); i++) {
                            if (kidList.get(i).getUserId().equals(kid.getUserId())) {
                                found = true;
                                break;
                            }
                        }

                        // This fallback runs before the duplicate check, so it also updates kid
                        // objects that are not added to the list again.
                        if( kid.getDateOfBirth() == null ) {
                            kid.setDateOfBirth( kid.getBirthday());
                        }

                        if (!found) {
                            ArrayList<HiveDO> hiveList = getKidHives(groupDO, kid.getUserId());
                            kid.setHiveList(hiveList);

                            kid.setDistanceFromMyLocation("~ 2.3 km");

                            try {
                                if (kid.getLongitude() != null && kid.getLatitude() != null) {
                                    // distance returns kilometres. Multiplying by 110 and rounding
                                    // after dividing by 100 scales it by 1.1 and rounds to a whole
                                    // number. The long result is stored back in a double, so 10 km
                                    // gives 1100, then 11, and the label "~11.0 km".
                                    double distanceInKm = distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(kid.getLatitude()), Double.parseDouble(kid.getLongitude()), 'K');
                                    distanceInKm = distanceInKm * 110;
                                    distanceInKm = Math.round(distanceInKm / 100);
                                    kid.setDistanceFromMyLocation("~" + distanceInKm + " km");
                                } else {
                                    kid.setDistanceFromMyLocation("");
                                }
                            } catch (Exception ex) {
                                kid.setDistanceFromMyLocation("");
                            }


                            kidList.add(kid);
                        }

                    }

                }
            }


        }
        return kidList;

    }

    /**
     * Builds one entry per distinct hiveId. Each entry gets the number of kids in the hive, a map
     * of the kid types present, and a distance label computed the same way as in getKidsFromGroup.
     * The list is sorted by kid count, largest first, and the counts are then turned into labels.
     * These fields are written onto the HiveDO objects inside groupDO, so calling this again
     * overwrites the earlier labels.
     */
    public static ArrayList<HiveDO> getHivesFromGroup(GroupDO groupDO, String longitude, String latitude) {

        ArrayList<HiveDO> hiveList = new ArrayList<>();
        HashMap<String, HiveDO> hives = groupDO.getHives();

        if (hives != null) {
            Iterator<Map.Entry<String, HiveDO>> it = hives.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, HiveDO> entry = it.next();
                HiveDO hive = entry.getValue();
                // typeMap is used as a set: each kid type seen in the hive is stored with the
                // value "1".
                HashMap<String, String> typeMap = new HashMap<>();

                boolean found = false;
                // check if hive has already been added to the list
                for (int i = 0; i < hiveList.size(); i++) {
                    if (hiveList.get(i).getHiveId().equals(hive.getHiveId())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    HashMap<String, UserMiniDO> kids = hive.getKids();
                    int totalKids = 0;
                    if (kids != null) {
                        Iterator<Map.Entry<String, UserMiniDO>> kidsIt = kids.entrySet().iterator();
                        while (kidsIt.hasNext()) {
                            Map.Entry<String, UserMiniDO> kid = kidsIt.next();
                            totalKids++;
                            if ((kid.getValue()).getType() != null) {
                                typeMap.put((kid.getValue()).getType(), "1");

                            }
                        }
                    }

                    try {
                        if (hive.getLongitude() != null && hive.getLatitude() != null) {
                            double distanceInKm = distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(hive.getLatitude()), Double.parseDouble(hive.getLongitude()), 'K');
                            distanceInKm = distanceInKm * 110;
                            distanceInKm = Math.round(distanceInKm / 100);
                            hive.setDistanceFromYourLocation("~" + distanceInKm + " km");
                        } else {
                            hive.setDistanceFromYourLocation("");
                        }
                    } catch (Exception ex) {
                        hive.setDistanceFromYourLocation("");
                    }


                    hive.setTotalKids("" + totalKids);
                    hive.setTypeMap(typeMap);
                    hiveList.add(hive);


                }

            }

        }


        // The comparator parses totalKids as an integer, so the sort has to run before the loop
        // below turns the counts into text such as "3 kids". Collections.sort is stable, so hives
        // with equal counts keep their HashMap iteration order.
        Collections.sort(hiveList, new Comparator<HiveDO>() {
            public int compare(HiveDO o1, HiveDO o2) {
                return Integer.compare(Integer.parseInt(o2.getTotalKids()), Integer.parseInt(o1.getTotalKids()));
            }
        });

        for (int i = 0; i < hiveList.size(); i++) {
            int totalKids = Integer.parseInt(hiveList.get(i).getTotalKids());
            // Exactly one kid gives the singular "1 kid"; zero and every other count use "kids".
            if (totalKids == 1) {
                hiveList.get(i).setTotalKids(totalKids + " kid");
            } else {
                hiveList.get(i).setTotalKids(totalKids + " kids");
            }
        }


        return hiveList;
    }

    /**
     * Finds the hive whose hiveId matches and lists its kids, deduped by userId. Each listed kid
     * is given its hives and its parents, and this is written onto the UserMiniDO objects held by
     * the group. Both the group's hive map and the matched hive's kid map must not be null.
     */
    public static ArrayList<UserMiniDO> getHiveKids(GroupDO groupDO, String hiveId) {
        ArrayList<UserMiniDO> kidList = new ArrayList<>();

        HashMap<String, HiveDO> hives = groupDO.getHives();
        Iterator<Map.Entry<String, HiveDO>> it = hives.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, HiveDO> entry = it.next();
            HiveDO hive = entry.getValue();
            if (hive.getHiveId().equals(hiveId)) {
                HashMap<String, UserMiniDO> kids = hive.getKids();
                Iterator<Map.Entry<String, UserMiniDO>> itKid = kids.entrySet().iterator();
                while (itKid.hasNext()) {
                    Map.Entry<String, UserMiniDO> entryKid = itKid.next();
                    boolean found = false;

                    for (int i = 0; i < kidList.size(); i++) {
                        if (kidList.get(i).getUserId().equals(entryKid.getValue().getUserId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // getKidHives rewrites the type of each hive the kid belongs to, so this
                        // call can change hive types that other methods later read.
                        entryKid.getValue().setHives(getKidHives(groupDO, entryKid.getValue().getUserId()));
                        entryKid.getValue().setParents(getKidParents(groupDO, entryKid.getValue().getUserId()));
                        kidList.add(entryKid.getValue());
                    }
                }
            }
        }
        return kidList;
    }

    /**
     * Adds up the kid entries of every hive, grouped by hive type. A kid in two hives of the same
     * type is counted twice here, unlike in getGroupKidActivities. Every hive must have a non-null
     * kid map.
     */
    private static HashMap<String, String> getGroupKidsActivities( GroupDO groupDO ) {
        HashMap<String, String> activities = new HashMap<>();
        HashMap<String, HiveDO> hives = groupDO.getHives();
        HiveDO hiveDO = null;
        int totalKids = 0;

        Iterator<Map.Entry<String, HiveDO>> it = hives.entrySet().iterator();
        while ( it.hasNext() ) {
            totalKids = 0;
            Map.Entry<String, HiveDO> entry = it.next();
            hiveDO = entry.getValue();

            HashMap<String, UserMiniDO> kids = hiveDO.getKids();
            Iterator<Map.Entry<String, UserMiniDO>> entry1 = kids.entrySet().iterator();
            while (entry1.hasNext()) {
                entry1.next();
                totalKids++;
            }

            if( activities.get(hiveDO.getType()) == null ) {
                activities.put(hiveDO.getType(), totalKids + "");
            } else {
                String oldTotalKids = activities.get(hiveDO.getType());
                int newTotalKids = Integer.parseInt(oldTotalKids) + totalKids;
                activities.put(hiveDO.getType(), newTotalKids + "");
            }
        }

        return activities;
    }

    /**
     * Returns the users whose kid map contains kidId, each user listed once. acceptedOn is not
     * checked here, so users who have not accepted the group are included too. Every user must
     * have a non-null kid map.
     */
    private static ArrayList<TrimmedUserForGroupDO> getKidParents(GroupDO groupDO, String kidId) {
        ArrayList<TrimmedUserForGroupDO> parents = new ArrayList<>();

        Map<String, TrimmedUserForGroupDO> users = groupDO.getUsers();
        Iterator<Map.Entry<String, TrimmedUserForGroupDO>> it = users.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TrimmedUserForGroupDO> userEntry = it.next();
            TrimmedUserForGroupDO user = userEntry.getValue();

            HashMap<String, UserDO> kids = user.getKids();
            Iterator<Map.Entry<String, UserDO>> kidIterator = kids.entrySet().iterator();
            while (kidIterator.hasNext()) {
                Map.Entry<String, UserDO> kidEntry = kidIterator.next();
                if (kidEntry.getValue().getUserId().equals(kidId)) {
                    // check if parent already exist in list;
                    boolean found = false;
                    for (int i = 0; i < parents.size(); i++) {
                        if (parents.get(i).getUserId().equals(user.getUserId())) {
                            found = true;
                            break;
                        }
                    }

                    // if parent is not added to list, add here
                    if (!found) {
                        parents.add(user);
                    }

                }
            }
        }
        return parents;
    }

    /**
     * Members and events are counted as map entries. Kids and hives are counted by reusing
     * getKidsFromGroup and getHivesFromGroup with null coordinates. So kids are distinct accepted
     * non-"enterprise_" kids, and hives are distinct hiveIds. Those calls also reset the distance
     * labels on the group's kids and hives to "" and rewrite the hives' totalKids labels. getUsers
     * must not be null.
     */
    public static GroupNumbersDO getGroupNumbers( GroupDO groupDO ) {
        GroupNumbersDO groupNumbersDO = new GroupNumbersDO();
        HashMap<String, TrimmedUserForGroupDO> users = groupDO.getUsers();
        int totalMembers = 0;
        Iterator<Map.Entry<String, TrimmedUserForGroupDO>> it = users.entrySet().iterator();
        while (it.hasNext()) {
            totalMembers++;
            Map.Entry<String, TrimmedUserForGroupDO> userDO = it.next();
        }
        groupNumbersDO.setTotalMemebers(totalMembers + "");


        HashMap<String, EventDO> events = groupDO.getEvents();
        int totalEvents = 0;
        if (events != null) {
            Iterator<Map.Entry<String, EventDO>> eventIt = events.entrySet().iterator();
            while (eventIt.hasNext()) {
                totalEvents++;
                Map.Entry<String, EventDO> eventEntry = eventIt.next();
            }

        }

        groupNumbersDO.setTotalEvents(totalEvents + "");

        ArrayList<UserDO> kids = Helper.getKidsFromGroup(groupDO, null, null);
        groupNumbersDO.setTotalKids(kids.size() + "");

        ArrayList<HiveDO> hives = Helper.getHivesFromGroup(groupDO, null, null);
        groupNumbersDO.setTotalHives(hives.size() + "");


        return groupNumbersDO;
    }

    /**
     * Returns every hive that lists the kid by userId. For each of those hives, the hive's own
     * type is set to the kid's type in that hive, which changes the shared HiveDO. Later
     * type-based lookups such as getGroupKidsDoingActivity therefore see the type written by the
     * most recent call.
     */
    private static ArrayList<HiveDO> getKidHives(GroupDO groupDO, String kidId) {
        ArrayList<HiveDO> hiveList = new ArrayList<>();
        HashMap<String, HiveDO> hives = groupDO.getHives();
        if (hives != null) {
            Iterator<Map.Entry<String, HiveDO>> it = hives.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, HiveDO> entry = it.next();
                HiveDO hive = entry.getValue();
                HashMap<String, UserMiniDO> kids = hive.getKids();
                boolean found = false;
                if (kids != null) {
                    Iterator<Map.Entry<String, UserMiniDO>> kidIterator = kids.entrySet().iterator();
                    while (kidIterator.hasNext()) {
                        Map.Entry<String, UserMiniDO> kidEntry = kidIterator.next();
                        if (kidEntry.getValue().getUserId().equals(kidId)) {
                            hive.setType(kidEntry.getValue().getType());
                            found = true;
                        }
                    }
                }

                if (found) {
                    hiveList.add(hive);
                }
            }
        }
        return hiveList;
    }

    /**
     * Spherical law of cosines. The central angle in degrees times 60 gives nautical miles, and
     * times 1.1515 gives statute miles. Unit 'K' converts to kilometres, 'N' to nautical miles,
     * and any other char leaves miles. Example: one degree of latitude along a meridian gives 60 ×
     * 1.1515 = 69.09 miles, which is about 111.19 km.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Rejects input that NumberUtils does not read as a number, input shorter than 10 characters,
     * and input whose last 10 digits equal the signed-in user's number. Each rejection shows a
     * Snackbar on parentLayout, or on coordinatorLayout when parentLayout is null. The 10-digit
     * number is looked up in phoneNumberUserMap. In both outcomes an invitation record is written
     * under the signed-in user's groupInvitations. A known user is only told about with a
     * Snackbar, while an unknown number gets an SMS through inviteUser. A signed-in FirebaseAuth
     * user is required.
     */
    public static void startGroupInvite(String phoneNumber, RelativeLayout parentLayout, CoordinatorLayout coordinatorLayout, UserDO loggedInUser, String groupId, GroupDO groupDO, String invitationDeepLink, String contactName, Context context, String betaMode) {

        // Captured before the number is cut to 10 digits, so the invitation record and the SMS use
        // the number as entered, and only the lookup and the self check use the shortened form.
        final String phoneNumberFinal = phoneNumber;
        if (!NumberUtils.isNumber(phoneNumber)) {
            if (parentLayout != null) {
                showSnackBar(parentLayout, "Invalid phone number");
            } else {
                showSnackBar(coordinatorLayout, "Invalid phone number");
            }
            return;
        }

        if (phoneNumber.length() < 10) {
            if (parentLayout != null) {
                showSnackBar(parentLayout, "Invlid phone number");
            } else {
                showSnackBar(coordinatorLayout, "Invlid phone number");
            }
            return;
        }
        if (phoneNumber.length() > 10) {
            // Keeps the rightmost 10 characters. For example, a 12-digit number with a 2-digit
            // prefix loses the prefix.
            phoneNumber = StringUtils.right(phoneNumber, 10);
        }

        System.out.println("===>> Tring Tring ... here " + phoneNumber + " // " + loggedInUser.getPhoneNumber());

        if (phoneNumber.equals(loggedInUser.getPhoneNumber())) {
            if (parentLayout != null) {
                showSnackBar(parentLayout, "Sorry! You are already part of this group.");
            } else {
                showSnackBar(coordinatorLayout, "Sorry! You are already part of this group.");
            }
            return;
        }

        // The map is keyed by the 10-digit number and its value is read as a user id string. A
        // cancelled read is ignored, so the user sees nothing.
        Helper.getInstance().getReference().child("phoneNumberUserMap").child(phoneNumber).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String userId = dataSnapshot.getValue(String.class);
                    GroupInvitationDO groupInvitationDO = new GroupInvitationDO();
                    groupInvitationDO.setGroupId(groupId);
                    groupInvitationDO.setFromUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    groupInvitationDO.setPhoneNumber(phoneNumberFinal);
                    groupInvitationDO.setFromUserName( loggedInUser.getName());
                    groupInvitationDO.setFromUserProfilePic( loggedInUser.getProfilePic());
                    groupInvitationDO.setFromUserTitle( loggedInUser.getTitle() );
                    groupInvitationDO.setGroupName(groupDO.getName());
                    groupInvitationDO.setGroupProfilePic(groupDO.getProfilePic());
                    // The record key is groupId, six underscores, and then the phone number as
                    // entered. Inviting the same number to the same group again overwrites the
                    // earlier record instead of adding a new one.
                    getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("groupInvitations").child(groupId + "______" + groupInvitationDO.getPhoneNumber()).setValue(groupInvitationDO);

                    getInstance().getReference().child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                UserDO selectedUserDO = dataSnapshot.getValue(UserDO.class);
                                if( selectedUserDO.getTitle() == null ) {
                                    if (parentLayout != null) {
                                        showSnackBar(parentLayout, "Successfully shared group information with " + selectedUserDO.getName());
                                    } else {
                                        showSnackBar(coordinatorLayout, "Successfully shared group information with " + selectedUserDO.getName());
                                    }
                                } else {
                                    if (parentLayout != null) {
                                        showSnackBar(parentLayout, "Successfully shared group information with " + selectedUserDO.getName());
                                    } else {
                                        showSnackBar(coordinatorLayout, "Successfully shared group information with " + selectedUserDO.getName());
                                    }
                                }


                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                } else {

                    // make an entry for the phone number
                    GroupInvitationDO groupInvitationDO = new GroupInvitationDO();
                    groupInvitationDO.setGroupId(groupId);
                    groupInvitationDO.setFromUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    groupInvitationDO.setPhoneNumber(phoneNumberFinal);
                    groupInvitationDO.setFromUserName( loggedInUser.getName());
                    groupInvitationDO.setFromUserProfilePic( loggedInUser.getProfilePic());
                    groupInvitationDO.setFromUserTitle( loggedInUser.getTitle() );
                    groupInvitationDO.setGroupName(groupDO.getName());
                    groupInvitationDO.setGroupProfilePic(groupDO.getProfilePic());
                    getInstance().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("groupInvitations").child(groupId + "______" + groupInvitationDO.getPhoneNumber()).setValue(groupInvitationDO);

                    // The invitation record is written first, so it exists even if the SMS below
                    // fails.
                    Helper.inviteUser(phoneNumberFinal, invitationDeepLink, groupDO, contactName, context, loggedInUser, betaMode);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the invitation text from the group name and the deep link, and sends it as a single
     * SMS through the default SmsManager, which needs the SEND_SMS permission. The toast appears
     * once sendTextMessage returns, with no sent or delivery callbacks. Any exception, including a
     * missing permission, is swallowed, and then no toast is shown.
     */
    public static void inviteUser(String phoneNumber, String inviteDeepLink, GroupDO groupDO, String contactName, Context context, UserDO loggedInUser, String betaMode) {
        try {

            String invitationMessage = "";
            SmsManager smsManager;

            invitationMessage = "I am inviting you to join " + groupDO.getName() + ".\n\nClick on the below link to use ObvoNo App.\n\n" + inviteDeepLink;

            // Only the exact string "1" adds the sender's beta invitation code; null and any other
            // value leave it out.
            if (betaMode != null && "1".equals(betaMode)) {
                invitationMessage = invitationMessage + "\n\nMy Invitation Code : " + loggedInUser.getBetaInvitationCode();
            }


            smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, invitationMessage, null, null);
            if (contactName == null) {
                Toast.makeText(context, "Successfully invited " + phoneNumber, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Successfully invited " + contactName + " (" + phoneNumber + ")", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The two comma lists are paired by position, so they must keep the same count and order: 17
     * entries each. A type matching none of them, ignoring case, falls back to the same image
     * returned for "school". A null type also ends in that fallback, because
     * equalsIgnoreCase(null) is false.
     */
    public static String hiveImage( String type ) {
        String types = "Aerobics,Art,Badminton,Basketball,Craft,Cricket,Dance,Football,Guitar,Gym,Keyboard,Martial Arts,Skating,Swimming,Tennis,Yoga,Other";
        String images = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_Aerobics.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_art.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_badminton.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_basketball.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_craft.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_cricket.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_dance.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_football.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_Guitar.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_gym.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_defaulticons-14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN," +
                "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_defaulticons-14.png?alt=media&token=YOUR_DOWNLOAD_TOKEN,"+
    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_skate.png?alt=media&token=YOUR_DOWNLOAD_TOKEN,"+
    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_swimming.png?alt=media&token=YOUR_DOWNLOAD_TOKEN,"+
    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_%20Tennis.png?alt=media&token=YOUR_DOWNLOAD_TOKEN,"+
    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_yoga.png?alt=media&token=YOUR_DOWNLOAD_TOKEN,"+
    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_avatar_square.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        if( "school".equalsIgnoreCase( type )) {
            return "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_school.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        }else {
            String[] typesArr = types.split(",");
            String[] imagesArr = images.split(",");
            String returnImg = "";
            for( int i=0; i < typesArr.length; i++ ) {
                if( typesArr[i].equalsIgnoreCase(type) ) {
                    returnImg = imagesArr[i];
                    break;
                }
            }
            if( "".equalsIgnoreCase(returnImg)) {
                returnImg = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/image%2Fdefault%2Fhive_type%2Fhive_school.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
            }
            return returnImg;
        }

    }

    /**
     * Toggles the current user's like on a post. The like document is keyed by uid under
     * post/postId/likes: if it exists it is deleted, otherwise a LikeDO is written. A failed read
     * does nothing. Only adding a like bumps the post's updatedDatetime; removing one does not.
     */
    public static void toggleLikeForPost(final String postId, String userProfilePic, String userName, String title) {
        getFirestoreInstance().collection("post")
                .document(postId)
                .collection("likes")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        System.out.println("LIKED_POST_Unliked");
                        getFirestoreInstance()
                                .collection("post")
                                .document(postId)
                                .collection("likes")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).delete();
                    } else {
                        System.out.println("LIKED_POST_liked");
                        LikeDO likeDO = new LikeDO();
                        likeDO.setCreatedDatetime(getCurrentDatetime());
                        likeDO.setUserProfilePic(userProfilePic);
                        likeDO.setUserName(userName);
                        likeDO.setTitle(title);
                        likeDO.setUserId( FirebaseAuth.getInstance().getCurrentUser().getUid());
                        getFirestoreInstance().collection("post")
                                .document(postId)
                                .collection("likes")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(likeDO);
                        // change updateddate in post object
                        HashMap<String, Object> postDOForDateUpdate = new HashMap<>();
                        postDOForDateUpdate.put("updatedDatetime", getCurrentDatetime() );
                        // The merge option writes only updatedDatetime and keeps the post's other
                        // fields, where a plain set would replace the whole document.
                        Helper.getFirestoreInstance().collection("post").document(postId).set(postDOForDateUpdate, SetOptions.merge());

                    }
                }
            }
        });
    }

    /**
     * Null or whitespace-only comments only show a prompt. Otherwise a CommentDO is written under
     * post/postId/comments, with a random UUID that serves as both commentId and document id, so
     * repeated posts never overwrite each other. After a successful write, the post's
     * updatedDatetime is merged in the same way as for likes.
     */
    public static void addCommentForPost(final Context context, final String postId, final String comment, String userProfilePic, String userName, String userTitle) {
        System.out.println("00 00 00 postId " + postId);
        if (comment != null && !comment.trim().equalsIgnoreCase("")) {
            CommentDO commentDO = new CommentDO();
            commentDO.setCommentId(UUID.randomUUID().toString());
            commentDO.setCommentText(comment);
            commentDO.setCreatedDatetime(getCurrentDatetime());
            commentDO.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
            commentDO.setUserProfilePic(userProfilePic);
            commentDO.setUserName(userName);
            commentDO.setTitle(userTitle);

            // This toast is shown before the write finishes, so a failed write shows it and then
            // the error toast.
            Toast.makeText(context, "Posted successfully", Toast.LENGTH_SHORT).show();
            getFirestoreInstance()
                    .collection("post").document(postId)
                    .collection("comments").document(commentDO.getCommentId()).set(commentDO)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // change updateddate in post object
                            HashMap<String, Object> postDOForDateUpdate = new HashMap<>();
                            postDOForDateUpdate.put("updatedDatetime", getCurrentDatetime() );
                            Helper.getFirestoreInstance().collection("post").document(postId).set(postDOForDateUpdate, SetOptions.merge());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "ERROR" + e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("TAG", e.toString());
                }
            });
        } else {
            Toast.makeText(context, "Please enter a valid comment", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the comment first and deletes it only when its stored userId equals the signed-in uid,
     * ignoring case. A missing comment, a different author or a failed read all end without any
     * feedback.
     */
    public static void deleteCommentForPost(final String postId, final String commentId) {
        getFirestoreInstance()
                .collection("post").document(postId)
                .collection("comments").document(commentId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult().exists()) {
                    CommentDO commentDO = task.getResult().toObject(CommentDO.class);
                    if (commentDO.getUserId() != null && commentDO.getUserId().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        Helper.getFirestoreInstance()
                                .collection("post").document(postId)
                                .collection("comments").document(commentId).delete();
                    }
                }
            }
        });
    }

    /**
     * The first code in the ternary chain that matches decides the label, and any code without a
     * branch returns "". placeType is unboxed for each comparison, so null throws
     * NullPointerException.
     */
    public static String getGooglePlaceType(Integer placeType) {
        return placeType == 74 ? "Place of Worship" : placeType == 1 ? "Accounting" : placeType == 2 ? "Airport" : placeType == 3 ? "Amusment Park" : placeType == 4 ? "Aquarium" :
                placeType == 5 ? "Art Gallery" : placeType == 6 ? "ATM" : placeType == 7 ? "Bakery" : placeType == 8 ? "Bank" : placeType == 9 ? "Bar" : placeType == 10 ? "Salon" :
                        placeType == 11 ? "Bicycle Store" : placeType == 12 ? "Book Store" : placeType == 13 ? "Bowling Allery" : placeType == 14 ? "Bus Station" :
                                placeType == 15 ? "Cafe" : placeType == 16 ? "Campground" : placeType == 17 ? "Car Dealer" : placeType == 21 ? "Casino" :
                                        placeType == 23 ? "Chruch" : placeType == 24 ? "City Hall" : placeType == 25 ? "Cloating Store" : placeType == 30 ? "Doctor" : placeType == 34 ? "Establishment" : placeType == 38 ? "Restaurant" : placeType == 41 ? "Gas Station" : placeType == 43 ? "Supermarket" : placeType == 44 ? "Gym" : placeType == 45 ? "Hair Care" :
                                                placeType == 48 ? "Temple" : placeType == 55 ? "Library" : placeType == 50 ? "Hospital" :
                                                        placeType == 64 ? "Movie Threater" :
                                                        placeType == 66 ? "Museum" : placeType == 67 ? "Club" : placeType == 69 ? "Park" : placeType == 71 ? "Pet Store" : placeType == 72 ? "Pharmacy" : placeType == 79 ? "Restaurant" : placeType == 1013 ? "Point of Interest" : placeType == 79 ? "Restaurant" : placeType == 82 ? "School" : placeType == 94 ? "University" : placeType == 96 ? "Zoo" : placeType == 92 ? "Train Station" : placeType == 86 ? "Stadium" : placeType == 84 ? "Shopping Mall" : placeType == 85 ? "Spa" : "";
    }

    /**
     * Groups connections into buckets keyed by age. Ages below 10 get a leading "0" so that the
     * string keys sort in numeric order, for example "09" before "10". A connection with several
     * ages is added to each of those buckets. A non-numeric age throws NumberFormatException to
     * the caller.
     */
    public static HashMap<String, List<ConnectionDO>> adaptToAgeHives( List<ConnectionDO> groupConnections, int currentAge ) {
        System.out.println("--- HHJ " + currentAge);
        HashMap<String, List<ConnectionDO>> output = new HashMap<>();



        // With currentAge 3, empty buckets "01", "02" and "03" exist even when no connection has
        // those ages. The value -1 skips this step.
        if( currentAge != -1 ) {
            for( int i=1; i <= currentAge; i++ ) {
                if( i >= 10 ) {

                    System.out.println("--- HHJ #1 " + i);
                    output.put("" + i, new ArrayList<>() );
                } else {
                    System.out.println("--- HHJ #2 " + i);
                    output.put("0" + i, new ArrayList<>() );
                }
            }
        }

        for( int i=0; i < groupConnections.size(); i++ ) {
            ConnectionDO connectionDO = groupConnections.get(i);
            ArrayList<String> ages = connectionDO.getAges();
            if( ages != null ) {
                for( int j=0; j < ages.size(); j++ ) {
                    // The age is parsed only to choose whether to pad it, and the key is built
                    // from the raw string. So "7" goes to "07", but an already padded "07" would
                    // go to "007".
                    if( Integer.parseInt( ages.get(j)) >= 10) {
                        if( output.get("" + ages.get(j)) == null ) {
                            output.put("" + ages.get(j), new ArrayList<>());
                        }
                        output.get(""+ages.get(j)).add( connectionDO );
                    } else {
                        if( output.get("0" + ages.get(j)) == null ) {
                            output.put("0" + ages.get(j), new ArrayList<>());
                        }
                        output.get("0"+ages.get(j)).add( connectionDO );
                    }
                }


            }
        }

        ArrayList<String> keys = new ArrayList<>();
        Iterator<Map.Entry<String, List<ConnectionDO>>> outputIt = output.entrySet().iterator();
        while( outputIt.hasNext()) {
            Map.Entry<String, List<ConnectionDO>> entry = outputIt.next();
            keys.add( entry.getKey() );
        }

        // This is a lexicographic sort, which matches numeric order only because of the padding
        // above. It holds for ages up to 99.
        Collections.sort(keys);

        HashMap<String, List<ConnectionDO>> finalOutput = new HashMap<>();
        for( int i=keys.size()-1; i >= 0; i-- ) {
            System.out.println("-- >> -- " + keys.get(i));
            finalOutput.put( keys.get(i), output.get(keys.get(i)));
        }

        return finalOutput;
    }

    /**
     * Takes the text before the first "-" as the year, so both a plain year and yyyy-MM-dd work.
     * It is subtracted from the current UTC year. Example: a year three below the current one
     * gives "3 Years Ago", a difference of 1 gives "1 Years Ago", and future years give negative
     * numbers. Null gives "", and a non-numeric year is caught and also gives "".
     */
    public static String yearsAgo( String startYear ) {
        String output = "";

        if( startYear == null ) {
            return "";
        }

        String[] startYearArr = startYear.split("-");
        String currentYear = Helper.getCurrentYear();

        try {
            int diff = Integer.parseInt( currentYear) - Integer.parseInt( startYearArr[0] );
            if( diff == 0 ) {
                output = "This Year";
            } else {
                output = diff + " Years Ago";
            }
        }catch( Exception ex ) {

        }

        return output;
    }

    public static String postSharedWith( String friends, String family ) {
        String sharedWith = "Private";
        // The friends flag comes first in the joined key. Only the four combinations of "0" and
        // "1" are recognised; anything else, including a null flag that joins as "null", stays
        // "Private".
        switch( friends + family ) {
            case "00":
                sharedWith = "Private";
                break;
            case "10":
                sharedWith = "Shared with friends";
                break;
            case "01":
                sharedWith = "Shared with family";
                break;
            case "11":
                sharedWith = "Shared with friends & Family";
                break;

        }

        return sharedWith;
    }

    /**
     * Sends the badge count as a broadcast that names this package and its launcher activity, and
     * only receivers registered for that action respond. Nothing is sent when the package has no
     * launcher activity.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Lists all MAIN/LAUNCHER activities on the device and returns the class name of the first one
     * belonging to this package, comparing package names ignoring case. Returns null when there is
     * none.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Returns the installed versionCode. If the package manager cannot find this package, it
     * returns storeVersionCode, which makes askForAppUpdate see equal codes and show nothing.
     */
    public static int getInstalledAppVersion(Context context, int storeVersionCode){
        int versionCode = storeVersionCode;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            String versionName = info.versionName;
            versionCode = info.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return storeVersionCode;
    }

    /**
     * A dialog appears only when the installed code is lower than the store code. It cannot be
     * cancelled with back or an outside tap, and its only button opens this app's store listing
     * through a market URI.
     */
    public static void askForAppUpdate(Context context, int installedAppVersionCode, int storeVersionCode){
        if (installedAppVersionCode < storeVersionCode){
            //Below code tells the user if there's new update on the google play store asks for user confirmation
            new AlertDialog.Builder(context, R.style.MyDialogTheme)
                    .setTitle(R.string.app_update_dialog_title)
                    .setMessage(R.string.app_update_dialog_msg)
                    .setPositiveButton(R.string.update_btn_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvono.android"));
                                    context.startActivity(intent);
                                }
                            })
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .show();
        }
    }
    /**
     * Returns the Storage instance for the bucket given by SetupConfig.STORAGE_BUCKET, instead of
     * the project's default bucket.
     */
    public static FirebaseStorage getFirebaseStorage() {
        FirebaseStorage storage = FirebaseStorage.getInstance(
                SetupConfig.STORAGE_BUCKET);
        return storage;
    }

    /**
     * This overload returns false no matter what the state is; the overload below decides from a
     * user id.
     */
    public static boolean isPhoneBasedAuth() {
        return false;
    }

    /**
     * True only for a non-null id containing "enterprise_", the same marker that getKidsFromGroup
     * uses to skip kids.
     */
    public static boolean isPhoneBasedAuth(String userId ) {
        return userId != null && userId.indexOf("enterprise_") >= 0;
    }
}
