/*
 * Static helpers that convert, compare, shift and generate date strings in two day orders,
 * day-month-year and year-month-day, written with either '-' or '/' separators. The converters
 * pick whichever separator occurs more often, split the date into three parts and reverse them
 * when the first part has the length of a year (or of a day, for the English direction).
 * DatetimeIsAfter normalises both values with convert_datetime_to_english, then compares the
 * digit-only numbers built by datetimetoint. The generators format the current time in the
 * device's default time zone. The only shared state is the log tag.
 */
package com.belvotor.mymodelsqlite;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class mymodel_date {
    /**
     * Log tag passed to every Log call in this class.
     */
    public static String TAG = "mm_date";

    /**
     * Turns a year-first date into day-first. For example, "2017-11-27" becomes "27-11-2017". A
     * date whose first part is not four characters long is returned unchanged, apart from the
     * whitespace cleanup. Empty input returns "".
     */
    public static String convertdateonly_to_french(String date){
        String date_return = "";
        if(date.equals("")){
            Log.d(TAG, "date vide");
        }else{
            String [] explodeSpacefr = date.split("-");
            String [] valuelistfrEnglish ;
            String  new_value = "";

            int CountTiret = mymodel_string.CounterCharacter(date, "-");
            int CountSlash = mymodel_string.CounterCharacter(date, "/");

            int length_explSpace = explodeSpacefr.length;
            // When the counts are equal (for example, neither separator appears), the dash split
            // is used.
            if (CountSlash > CountTiret)
                valuelistfrEnglish = date.split("/");
            else
                valuelistfrEnglish = date.split("-");

            if (length_explSpace > 0) {

                // The input must hold three parts after the split, or these index reads throw.
                String value0 = valuelistfrEnglish[0];
                String value1 = valuelistfrEnglish[1];
                String value2 = valuelistfrEnglish[2];
                if(value0.length() == 4){
                    // The output is always joined with '-', even if the input used '/'.
                    new_value = value2+"-"+value1+"-"+value0;
                    Log.d(TAG, "new_value : "+new_value);
                    date = new_value;
                }

            } else {
                date = "";
            }

            date_return = date.trim().replaceAll("\\s+"," "); //supprinme les espaces de trop. ex : 1 2 3    4 5 donne =>1 2 3 4 5
            Log.d(TAG, "return_value date : "+date_return);
        }


        return date_return;

    }

    /**
     * Adds one hour to a "yyyy-MM-dd HH:mm:ss" string with Calendar arithmetic, so day, month and
     * year roll over. For example, "2017-12-31 23:30:00" gives "2018-01-01 00:30:00". A value that
     * does not parse leaves date null, and setTime then throws.
     */
    public static String AddOnehour(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = value;
        Date date = null;
        try {
            date = sdf.parse(currentDateandTime);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        c2.add(Calendar.HOUR, 1);

        Log.i(TAG,"Time here "+c2.getTime());
        value = sdf.format(c2.getTime());

        Log.i(TAG,"return_value c2 : "+value);

        return value;
    }

    /**
     * Strict check against "yyyy-MM-dd HH:mm:ss". With lenient mode off, out-of-range fields such
     * as a 30 February or hour 25 make parse throw, so the result is false. The value is trimmed
     * first, so surrounding spaces are accepted.
     */
    public static boolean isValidDate(String inDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(inDate.trim());
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }

    /**
     * Current time with a six-letter fraction pattern. In SimpleDateFormat, 'S' means
     * milliseconds, so the 0–999 value is zero-padded to six digits. For example, 123 ms prints as
     * "000123".
     */
    public static String gen_date_milli() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }
    /*
     * Convertit le format "Mon Nov 27 16:24:00 GMT+04:00 2017" en "27-11-2017"
     */
    public static String transform_date(String date) {

        String month_value = "";
        String day_value = "";
        String hour_value = "";
        String year_value = "";
        String date_value = "";

        String mydate = date;
        // Splitting on single spaces expects exactly the Date.toString layout: weekday, month,
        // day, time, zone, year. For the example above, that is [Mon, Nov, 27, 16:24:00,
        // GMT+04:00, 2017].
        String[] value = mydate.split(" ");
        month_value = value[1];
        Log.v(TAG, "month_value : " + month_value);

        // English three-letter month abbreviations map to two-digit numbers. Any other text is
        // kept as it stands in the result.
        if (month_value.equals("Jan"))
            month_value = "01";
        if (month_value.equals("Feb"))
            month_value = "02";
        if (month_value.equals("Mar"))
            month_value = "03";
        if (month_value.equals("Apr"))
            month_value = "04";
        if (month_value.equals("May"))
            month_value = "05";
        if (month_value.equals("Jun"))
            month_value = "06";
        if (month_value.equals("Jul"))
            month_value = "07";
        if (month_value.equals("Aug"))
            month_value = "08";
        if (month_value.equals("Sep"))
            month_value = "09";
        if (month_value.equals("Oct"))
            month_value = "10";
        if (month_value.equals("Nov"))
            month_value = "11";
        if (month_value.equals("Dec"))
            month_value = "12";

        Log.v(TAG, "month_value c : " + month_value);
        day_value = value[2];
        Log.v(TAG, "day_value : " + day_value);
        // The time field is read and logged only. It does not reach the returned value.
        hour_value = value[3];
        Log.v(TAG, "hour_value : " + hour_value);
        year_value = value[5];

        date_value = day_value+"-"+month_value+"-"+year_value;
        // Strips any '}' characters, for example a closing brace that followed the year in the
        // input.
        date_value = date_value.replace("}","");
        Log.v(TAG,"date_value_return : "+date_value);

        date = date_value;


        return date;
    }


    /**
     * Normalises a date-time to "dd-MM-yyyy HH:mm". For example, "2017-11-27 16h24" becomes
     * "27-11-2017 16:24". A value without a time returns just the converted date, and an empty
     * date part returns "".
     */
    public static String convertdatetime_to_french(String date){
        String new_value = "";

        Log.d(TAG, "convertdatetime_to_french start : " + date);
                // Times written with an 'h' separator, such as "16h24", are rewritten with ':'
                // before splitting.
                if(mymodel_string.containsIgnoreCase(date,"h")){
                    Log.i(TAG,"il y a lettre H");
                    date = mymodel_string.string_replace(date,"h",":");
                }else{
                    Log.i(TAG,"pas de lettre H x");
                }
                String hour_value = "";
                String day_value = "";
                String [] valuelistfrEnglish;
                String date_value = "";

                Log.i(TAG,"containspace1 start");
                // Only the first two space-separated pieces are used: the date, then the time.
                if (StringUtils.containsIgnoreCase(date, " ")) {
                    Log.d(TAG, "contient un espace : " + date);
                    String[] explodeSpacefr = mymodel_string.ExplodeString(date, " ");

                    day_value = explodeSpacefr[0];
                    hour_value = explodeSpacefr[1];

                    Log.d(TAG, "value_sqlite contient espace");
                } else {
                    Log.d(TAG, "value_sqlite contient pas espace : " + date);
                    day_value = date;
                }




                String[] explodeTiret = null;
                if(day_value.equals("")){
                    Log.e(TAG, "date vide");
                    return "";
                }else{
                    String [] explodeSpacefr = day_value.split("-");



                    int CountTiret = mymodel_string.CounterCharacter(day_value, "-");
                    int CountSlash = mymodel_string.CounterCharacter(day_value, "/");

                    int length_explSpace = explodeSpacefr.length;

                    if (CountSlash > CountTiret)
                        valuelistfrEnglish = day_value.split("/");
                    else
                        valuelistfrEnglish = day_value.split("-");

                    if (length_explSpace > 0) {


                        String value0 = valuelistfrEnglish[0];
                        String value1 = "";
                        String value2 = "";

                        // A first part holding ':' means the piece taken as a date is actually a
                        // time. In both branches, parts 1 and 2 are required, or the index read
                        // throws.
                        if(StringUtils.containsIgnoreCase(valuelistfrEnglish[0], ":")){
                            Log.d(TAG, "est hour");
                            value0 = valuelistfrEnglish[0];
                            value1 = valuelistfrEnglish[1];
                            value2 = valuelistfrEnglish[2];
                        }else{
                            Log.d(TAG, "est pas hour");
                             value1 = valuelistfrEnglish[1];
                             value2 = valuelistfrEnglish[2];
                        }

                        Log.d(TAG, "test0 : " + value0);
                        Log.d(TAG, "test1 : " + value1);
                        Log.d(TAG, "test2 : " + value2);

                        int test0length = value0.length();
                        Log.d(TAG, "test0length : " + test0length);
                        // A four-character first part is treated as the year and the parts are
                        // reversed. Otherwise the date part is kept as given, including its own
                        // separator.
                        if (test0length == 4) {

                            Log.d(TAG, "date au format anglais donc doit convertir : " + date);
                            new_value = value2 + "-" + value1 + "-" + value0;
                            Log.d(TAG, "new_value : " + new_value);
                        }else{
                            Log.d(TAG, "date au format francais donc pas de conversion : " + date);
                            new_value = day_value;
                        }
                        date = new_value;

                    }
                }

        // Keeps only hours and minutes. For example, "16:24:00" becomes "16:24". The time must
        // contain at least one ':'.
        if (!hour_value.equals("")) {
            explodeTiret = hour_value.split(":");

            hour_value = explodeTiret[0]+":"+explodeTiret[1];
        }

        // Removes any copy of the time from the date text, then appends the time after a space.
        // With no time, the trim drops the trailing space and the regex collapses repeated spaces.
        date_value = mymodel_string.string_replace(new_value,hour_value,"") + " " + hour_value;
        date_value = date_value.trim();
        date_value = date_value.replaceAll("\\s+"," "); //supprinme les espaces de trop. ex : 1 2 3    4 5 donne =>1 2 3 4 5
        Log.d(TAG, "return_value date : "+date_value);
        date = date_value;





		return date;

	}


    /**
     * Adds h hours (h may be negative) after normalising the input with
     * convert_datetime_to_english. For example, "27/11/2017 22:30" with h = 3 gives "2017-11-28
     * 01:30". The parse pattern is chosen by length: 16 characters means no seconds, and any other
     * length expects seconds.
     */
    public static String AddXhour(String value,int h){
        Log.i(TAG,"AddXhour start : "+value);

        Date date = null;
        value = convert_datetime_to_english(value);

        String strMax = value;


        String newFormat = "";
        int cnt = mymodel_string.StrLength(strMax);


        if (cnt == 16) {
            newFormat = "yyyy-MM-dd HH:mm";
        } else {
            newFormat = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(newFormat);
        String currentDateandTime = value;


        try {
            date = sdf.parse(currentDateandTime);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();

        }


        // If parsing failed, date is still null, so setTime throws. This catch then turns the
        // failure into an empty result.
        try {
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date);

            c2.add(Calendar.HOUR, h);
            Log.i(TAG,"Time here "+c2.getTime());
            value = sdf.format(c2.getTime());
        }catch (Exception e) {
            e.printStackTrace();
            value = "";
        }


        return value;
    }

    /**
     * Returns true only when date1 is strictly later than date2 to the minute. Equal values give
     * false.
     */
    public static Boolean DatetimeIsAfter(String date1, String date2) {
        Log.d(TAG, "DatetimeIsAfter start");
        date1 = convert_datetime_to_english(date1);
        date2 = convert_datetime_to_english(date2);
        Boolean booleanlocal = false;
        int cnt1 = date1.length();
        int cnt2 = date2.length();

        // A 19-character "yyyy-MM-dd HH:mm:ss" value is cut to 16 characters, so seconds are
        // ignored in the comparison.
        if(cnt1 == 19){
            int start = 0;
            int end = 16;
            if (start < end) {
                date1 = mymodel_string.substr(date1,0,16);
            }
        }

        if(cnt2 == 19){
            int start = 0;
            int end = 16;
            if (start < end) {
                date2 = mymodel_string.substr(date2,0,16);
            }
        }

        // After normalisation the dates are year-first, so datetimetoint builds numbers in
        // chronological digit order. For example, "2017-11-27 16:24" becomes 20171127162400, and a
        // plain greater-than comparison matches time order.
        long datetoint1 = datetimetoint(date1);
        long datetoint2 = datetimetoint(date2);
        if (datetoint1 > datetoint2) {
            booleanlocal = true;
        }
        return booleanlocal;
    }

    /**
     * Normalises to "yyyy-MM-dd HH:mm". For example, "27/11/2017 16:24:00" splits into
     * "27/11/2017" and "16:24:00". Slashes outnumber dashes, so it splits on '/'. The
     * two-character first part triggers the reversal, and the result is "2017-11-27 16:24". Input
     * is trimmed and runs of two or more whitespace characters are collapsed first, so the space
     * split sees one separator.
     */
    public static String convert_datetime_to_english(String value) {

        String return_value = "";
        String date_value = "";
        String hour_value = "";
        value = value.trim();
        value = value.replaceAll("\\s{2,}", " ");
        value = mymodel_string.Trim(value);

        // Any non-null string contains the empty string, so this branch is taken for every input
        // that reaches it.
        if (StringUtils.containsIgnoreCase(value,"")){
            String [] explodeSpace = value.split(" ");
            String test0 = mymodel_string.get_explode(explodeSpace,0);
            String test1 = mymodel_string.get_explode(explodeSpace,1);
            date_value = test0;
            hour_value = test1;

            /* convertit la date vers le format english */
            String  new_value = "";

            int CountTiret = mymodel_string.CounterCharacter(date_value, "-");
            int CountSlash = mymodel_string.CounterCharacter(date_value, "/");
            String [] valuelistfrEnglish;
            int length_explSpace = explodeSpace.length;

            if (CountSlash > CountTiret)
                valuelistfrEnglish = date_value.split("/");
            else
                valuelistfrEnglish = date_value.split("-");

                    if (length_explSpace > 0) {

                        String value0 = mymodel_string.get_explode(valuelistfrEnglish,0);
                        String value1 = mymodel_string.get_explode(valuelistfrEnglish,1);
                        String value2 = mymodel_string.get_explode(valuelistfrEnglish,2);

                        int test0length = value0.length();
                        // A two-character first part is read as the day and the parts are
                        // reversed. Any other length is taken as already year-first. Either way
                        // the parts are rejoined with '-'.
                        if(test0length == 2){
                            new_value = value2+"-"+value1+"-"+value0;
                        }else{
                            new_value = value0+"-"+value1+"-"+value2;
                        }
            }
            date_value = new_value;

        }else{
            date_value = "";
        }

        /* enleve les secondes a hour*/
        int cnt = hour_value.length();
        // Eight characters means "HH:mm:ss", so substr keeps the first five, "HH:mm". A time
        // already in "HH:mm" passes through.
        if (cnt == 8) {
            hour_value = mymodel_string.substr(hour_value,0,5);
        }
        return_value = date_value + " " +  hour_value;
        return return_value;
    }

    /**
     * The same absolute difference as comparedateinterval, converted from milliseconds to whole
     * seconds by integer division.
     */
    public static long comparedateintervalSec(String dateStart, String dateStop) {
        return comparedateinterval( dateStart,  dateStop)/1000;
    }
    //récupere résultat en milli secs
    public static long comparedateinterval(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        long days_diffRounded = 0;
        long diff = 0;
        try {
            if (!date1.equals("")) {
                d1 = format.parse(date1);
            } else {
                return days_diffRounded;
            }

        } catch (ParseException e) {
            e.printStackTrace();

        }
        try {
            // An unparsable date1 is replaced by the current time, so the result becomes the
            // distance from now to date2.
            if (d1 == null) {
                date1 = gen_date();
                d1 = format.parse(date1);
                Log.d("HERE", "date1  est nul ldonc elle prend valeur de date en cours : " + date1);
            }
            // If date2 fails to parse, the catch below leaves diff at 0.
            d2 = format.parse(date2);

            diff = Math.abs(d1.getTime() - d2.getTime()); //en milli secondes donc diviser par 1000 pour avoir en secondes

            days_diffRounded = diff / 86400000;
            String str_days_diffRounded = Long.toString(days_diffRounded);

        } catch (ParseException e) {
            e.printStackTrace();
        }



        return diff;
    }


    /**
     * Shifts the current date and time by a number of days, which may be negative, and formats the
     * result with the caller's pattern. For example, ("yyyy-MM-dd", -1) gives yesterday's date.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }


    /**
     * Milliseconds elapsed from the given time until now. The result is positive for past times
     * and negative for future ones. It returns 0 for an empty string or a value that does not
     * parse. As in AddXhour, a 16-character value is read without seconds.
     */
    public static Long twoDatesBetweenTimeNow(String dateFin1){

        if(dateFin1.equals("")){
            return 0L;
        }

        String dateString = dateFin1;


        String strMax = dateFin1;


        String newFormat = "";
        int cnt = mymodel_string.StrLength(strMax);


        if (cnt == 16) {
            newFormat = "yyyy-MM-dd HH:mm";
        } else {
            newFormat = "yyyy-MM-dd HH:mm:ss";
        }

        Date date1=null;
        long diff = 0;

        try
        {
            date1 = new SimpleDateFormat(newFormat).parse(dateString);

            Date d1 = new Date();
            diff = d1.getTime() - date1.getTime();

            int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diff);
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            long diffDaysInHours = TimeUnit.DAYS.toHours(diffInDays);
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long diffHoursInMinutes = TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
        }
        catch(ParseException e)
        {
            e.printStackTrace();


        }


        return diff;


    }

    /**
     * Builds a number from a "dd-MM-yyyy HH:mm:ss" string by concatenating its parts in day,
     * month, year, hour, minute, second order. For example, "27-11-2017 16:24:00" gives
     * 27112017162400. Both the space and all three date and time parts are required, or an index
     * read throws.
     */
    public static long datetoint(String datestring){
        Log.d(TAG,"Fonction datetoint");
        String finishstring = "";
        String[] explodeSpace = datestring.split(" ");
        String date = explodeSpace[0];
        String heure = explodeSpace[1];
        String test1 = StringUtils.EMPTY;

        String[] dateexplode = date.split("-");

        String day = dateexplode[0];
        String month = dateexplode[1];
        String year = dateexplode[2];

        String[] heureexplode = heure.split(":");
        String hour = heureexplode[0];
        String minute = heureexplode[1];
        String seconde = heureexplode[2];


        test1 = day + month + year + hour + minute + seconde;


        // Removes every non-digit character, so stray characters inside a part do not stop the
        // parse.
        finishstring = test1.trim().toString().replaceAll("[\\D]", "");
        Log.d(TAG, "finishstring : =>" + finishstring + "<=");

        long return_long = 0;
        try {
            // A string that still fails to parse, such as an empty one or one too long for a long,
            // leaves the result at 0.
            try {
                return_long = Long.parseLong(finishstring);
            }
            catch (Exception e)
            {
                System.out.println("Could not parse 1 " + e);
                e.printStackTrace();
            }
            Log.d(TAG, "return_long : " + return_long);
        }catch(NumberFormatException nfe){
            System.out.println("Could not parse " + nfe);
        }





        return return_long;
    }

    /**
     * Same digit concatenation as datetoint, but tolerant of missing pieces. Null or empty input
     * gives 0, and a missing time is read as "00:00:00". The three parts are joined in the order
     * they appear. Year-first input such as "2017-11-27 16:24" therefore gives 20171127162400.
     */
    public static long datetimetoint(String date) {
        Log.d(TAG, "Fonction datetoint date => "+date);
        date = (date == null ? "" : date);

        if(date.equals("")){
            Log.e(TAG, "Attention date vide ! => "+date);
            return 0;
        }

        String finishstring = "";

        String date2 = "", heure = "";

        String[] explodeSpace = date.split(" ");
        date2 = explodeSpace[0];

        try {
            heure = explodeSpace[1];
        } catch (Exception e) {
            e.printStackTrace();
            heure = "00:00:00";
        }


        String test1 = StringUtils.EMPTY;

        String[] dateexplode = date2.split("-");

        String day = dateexplode[0];
        String month = dateexplode[1];
        String year = dateexplode[2];

        String[] heureexplode = heure.split(":");
        String hour = heureexplode[0];
        String minute = heureexplode[1];
        // a time without seconds (HH:mm) counts as 00 seconds
        String seconde = heureexplode.length > 2 ? heureexplode[2] : "00";


        test1 = day + month + year + hour + minute + seconde;


        finishstring = test1.trim().toString().replaceAll("[\\D]", "");
        Log.d(TAG, "finishstring : =>" + finishstring + "<=");

        long return_long = 0;
        try {
            try {
                return_long = Long.parseLong(finishstring);
            }
            catch (Exception e)
            {
                System.out.println("Could not parse 1 " + e);
                e.printStackTrace();
            }
            Log.d(TAG, "return_long : " + return_long);
        }catch(NumberFormatException nfe){
            System.out.println("Could not parse " + nfe);
        }





        return return_long;
    }


    /**
     * Current time as 14 digits, "yyyyMMddHHmmss". For example, "2017-11-27 16:24:05" becomes
     * "20171127162405".
     */
    public static String gen_date_num() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        currentDateandTime = currentDateandTime.replace("-", "");
        currentDateandTime = currentDateandTime.replace(" ", "");
        currentDateandTime = currentDateandTime.replace(":", "");
        return currentDateandTime;
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss". comparedateinterval and cur_date_is_in_range
     * use it as "now".
     */
    public static String gen_date() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    /**
     * Get the future date
     * @param days - number of days i.e addition of days to the current date
     * @return the future date formatted as yyyy-MM-dd HH:mm:ss
     */
    public static String getFutureDate(int days) {
        // Calendar.DATE adds whole days and keeps the time of day, rolling over months and years
        // as needed.
        Log.d(TAG, "getFutureDate start");
        String futureDateStr = "";
        Date date1 = new Date();

        Calendar futureDate = Calendar.getInstance();
        futureDate.setTime(date1);

        // Add the number of days to the current date
        futureDate.add(Calendar.DATE, days);
        Date futureDate2 = futureDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        futureDateStr = sdf.format(futureDate2);
        Log.d(TAG, "futureDateStr : "+futureDateStr);

        return futureDateStr;
    }

    /**
     * Current time plus two hours, as "yyyy-MM-dd HH:mm:ss". Formatting and parsing back drops the
     * milliseconds before the hours are added. The result is empty only if that parse fails.
     */
    public static String gen_date_two() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        String return_date_two = "";
        Date date = null;
        try {
            date = sdf.parse(currentDateandTime);

            Calendar c2 = new GregorianCalendar();
            c2.setTime(date);

            c2.add(Calendar.HOUR, 2);
            currentDateandTime = sdf.format(c2.getTime());
            return_date_two = currentDateandTime;
        } catch (ParseException e) {
            e.printStackTrace();
            return_date_two = "";
        }

        Log.i(TAG,"return_date_two : "+return_date_two);
        return return_date_two;
    }

    /**
     * First instant of the current month. For example, during November 2017 it returns "2017-11-01
     * 00:00:00".
     */
    public static String gen_date_start_month() {
        String res_month = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());

        String [] explSpace = mymodel_string.ExplodeString(currentDateandTime," ");
        String datestart = explSpace[0];
        String [] explMonth = mymodel_string.ExplodeString(datestart,"-");
        String res_year = explMonth[0];
        String month = explMonth[1];

        res_month = res_year + "-" + month + "-01" + " " + "00:00:00";

        return res_month;
    }


    /**
     * Last day of the current month at 23:59:59. getActualMaximum accounts for month length and
     * leap years. For example, February 2016 gives "2016-02-29 23:59:59".
     */
    public static String gen_date_end_month() {
        Calendar cal = Calendar.getInstance();

        cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH) );
        Date d = cal.getTime();
        new DateFormat();
        // The "hh" pattern gives a 12-hour time, but only the date part before the space is kept.
        String gen_date_end_month = "" + DateFormat.format("yyyy-MM-dd hh:mm:ss",d);
        String [] explSpace = mymodel_string.ExplodeString(gen_date_end_month," ");
        gen_date_end_month = "" + explSpace[0];

        gen_date_end_month = gen_date_end_month + " " + "23:59:59";

        return gen_date_end_month;
    }

    /**
     * True when the current time lies within the session range, with both ends included. The check
     * is "not before start and not after end", so a current time equal to either bound counts as
     * inside. The log-only checks above the final test do not affect the result.
     */
    public static Boolean cur_date_is_in_range(String date_start_session,String date_end_session) {
        Boolean result = false;
        String date_curr = gen_date();

        // These parses must succeed, because setTime below cannot take a null date.
        Date date_current = mymodel_string.StrToDate(date_curr);
        Date date_start = mymodel_string.StrToDate(date_start_session);
        Date date_end = mymodel_string.StrToDate(date_end_session);

        Calendar date_current_cal = Calendar.getInstance();
        Calendar date_start_session_cal = Calendar.getInstance();
        Calendar date_end_session_cal = Calendar.getInstance();

        date_current_cal.setTime(date_current);
        date_start_session_cal.setTime(date_start);
        date_end_session_cal.setTime(date_end);

        if (date_current_cal.after(date_start_session_cal)) {
            Log.v(TAG, "Date1 (date_current) is after Date2 (date_start_session) ");

        }
        boolean dateIsBefore_DateStart_session = date_current_cal.before(date_start_session_cal);
        if (dateIsBefore_DateStart_session) {
            Log.v(TAG, "date_current is before date_start_session");
        }


        if (date_current_cal.equals(date_start_session_cal)) {
            Log.v(TAG, "date_current is equal date_start_session");
        }

        boolean dateIsAfter_DateEnd_session = date_current_cal.after(date_end_session_cal);
        if (dateIsAfter_DateEnd_session) {
            Log.v(TAG, "date_current is after date_end_session");
        }

        if (!dateIsBefore_DateStart_session && !dateIsAfter_DateEnd_session) {
            Log.v(TAG, "date est ni avant ni apres c'est bon");
            result = true;

        }

        return result;
    }

    public static String gen_date_only() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    /**
     * Current time as 24-hour "HH:mm".
     */
    public static String gen_time() {


        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        String currentDateandTime = sdf2.format(new Date());
        return currentDateandTime;
    }
    /**
     * Current time with milliseconds, such as "16:24:05.123".
     */
    public static String gen_time_sec_milli() {

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss.SSS");
        String currentDateandTime = sdf2.format(new Date());
        return currentDateandTime;
    }

    /**
     * Turns a year-first date into day-first, joined with '-'. For example, "2017/11/27" splits on
     * '/', because slashes outnumber dashes, and gives "27-11-2017". Values whose first part is
     * not four characters long are returned unchanged. A null value fails the contains test and
     * returns "".
     */
    public static String convert_to_french(String value){


        String return_string = "";
        String valuestring = value;

        Log.d(TAG, "convert_to_french : "+valuestring);

        if(StringUtils.containsIgnoreCase(valuestring,"")){

                Log.d(TAG, "chaine de caractere espace existe dans : " + valuestring);
                String[] explodeSpacefr, valuelistfrEnglish;
                String new_value = "";
                explodeSpacefr = valuestring.split("-");
                int CountTiret = mymodel_string.CounterCharacter(valuestring, "-");
                int CountSlash = mymodel_string.CounterCharacter(valuestring, "/");

                int length_explSpace = explodeSpacefr.length;
                Log.d(TAG, "length_explSpace : "+length_explSpace);


            Log.d(TAG, "CountTiret : "+CountTiret);
            Log.d(TAG, "CountSlash : "+CountSlash);
                if (CountSlash > CountTiret) {
                    Log.d(TAG, "Explode par slash : ");
                    valuelistfrEnglish = valuestring.split("/");
                } else {
                    Log.d(TAG, "Explode par tiret : ");
                    valuelistfrEnglish = valuestring.split("-");
                }


                if (length_explSpace > 0) {
                    Log.d(TAG, "explode ok : " + valuestring);

                    // Three parts are required here, or the index read throws.
                    String value0 = valuelistfrEnglish[0];
                    String value1 = valuelistfrEnglish[1];
                    String value2 = valuelistfrEnglish[2];

                    String test0 = value0;


                    int test0length = test0.length();

                    if (test0length == 4) {

                        Log.d(TAG, "date au format anglais donc doit convertir : " + valuestring);
                        new_value = value2 + "-" + value1 + "-" + value0;
                        Log.d(TAG, "new_value : " + new_value);
                        return_string = new_value;
                    } else {
                        Log.d(TAG, "date au format francais donc pas de conversion : " + valuestring);
                        Log.d(TAG, "new_value : " + valuestring);
                        return_string = valuestring;
                    }


                }


        }
        return return_string;
    }


    /**
     * Turns a day-first date into year-first. For example, "27/11/2017" gives "2017-11-27". A
     * first part of any length other than two is returned as given. Null input returns "".
     */
    public static String convert_to_english(String value){


        String return_string = "";
        String valuestring = value;

        Log.d(TAG, "convert_to_english : "+valuestring);

        if(StringUtils.containsIgnoreCase(valuestring,"")){

                Log.d(TAG, "chaine de caractere espace existe dans : " + valuestring);
                String[] explodeSpacefr, valuelistfrEnglish;
                String new_value = "";
                explodeSpacefr = valuestring.split("-");
                int CountTiret = mymodel_string.CounterCharacter(valuestring, "-");
                int CountSlash = mymodel_string.CounterCharacter(valuestring, "/");

                int length_explSpace = explodeSpacefr.length;
                Log.d(TAG, "length_explSpace : "+length_explSpace);


            Log.d(TAG, "CountTiret : "+CountTiret);
            Log.d(TAG, "CountSlash : "+CountSlash);
                if (CountSlash > CountTiret) {
                    Log.d(TAG, "Explode par slash : ");
                    valuelistfrEnglish = valuestring.split("/");
                } else {
                    Log.d(TAG, "Explode par tiret : ");
                    valuelistfrEnglish = valuestring.split("-");
                }

                Log.d(TAG, "length_explSpace : "+length_explSpace);

                if (length_explSpace > 0) {
                    Log.d(TAG, "explode ok : " + valuestring);

                    // The parts are read through get_explode rather than by direct index, unlike
                    // convert_to_french.
                    String value0 = mymodel_string.get_explode(valuelistfrEnglish,0);
                    String value1 = mymodel_string.get_explode(valuelistfrEnglish,1);
                    String value2 = mymodel_string.get_explode(valuelistfrEnglish,2);


                    int test0length = 0;
                    try {
                        test0length = value0.length();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }


                    // Only a two-character first part counts as a day. Year-first input such as
                    // "2017-11-27" has a four-character first part and passes through unchanged.
                    if (test0length == 2) {

                        Log.d(TAG, "date au format francais donc doit convertir : " + valuestring);
                        new_value = value2 + "-" + value1 + "-" + value0;
                        Log.d(TAG, "new_value : " + new_value);
                        return_string = new_value;
                    } else {
                        Log.d(TAG, "date au format francais donc pas de conversion : " + valuestring);
                        Log.d(TAG, "new_value : " + valuestring);
                        return_string = valuestring;
                    }


                }


        }
        return return_string;
    }

}
