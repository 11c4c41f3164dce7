/*
 * Unrelated static helpers for dates, strings, random codes, a loading dialog and storage state.
 * None of them depends on another, and the only shared state is one SecureRandom used for the
 * codes.
 */
package com.torleren.eksp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static List<String> getWeekDates() {
        List<String> weekDates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Steps back a day at a time until Monday (two steps from a Wednesday, for example), so
        // the list runs Monday to Sunday in the default time zone.
        while (true) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.MONDAY) {
                break;
            } else {
                calendar.add(Calendar.DATE, -1);
            }
        }

        for (int i = 0; i < 7; i++) {
            weekDates.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            calendar.add(Calendar.DATE,1);
        }
        return weekDates;
    }

    public static List<String> removeDuplicates(List<String> list) {
        List<String> newlist = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String o = list.get(i);
            // Keeps the first occurrence of each string in its original order; contains() makes
            // this quadratic in the list size.
            if (! newlist.contains(o)) {
                newlist.add(o);
            }
        }

        return newlist;
    }

    public static String generateRandomCode() {
        String code = "";

        // Appends four independent digits from 0 to 9 as text, so leading zeros stay, as in
        // "0427".
        code += (RANDOM.nextInt(10) + "");
        code += (RANDOM.nextInt(10) + "");
        code += (RANDOM.nextInt(10) + "");
        code += (RANDOM.nextInt(10) + "");

        return code;
    }

    public static String getCurrentDateTime() {
        // The pattern is yyyy-MM-dd HH:mm:ss on the 24-hour clock, in the default time zone.
        SimpleDateFormat formatter    =   new    SimpleDateFormat    ("yyyy-MM-dd HH:mm:ss");
        Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }


    public static boolean isValidPhoneNumber(String mobiles)  {
        // Needs exactly 11 characters: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or
        // 5–9, then 8 digits. For example, 15412345678 fails.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * Inflates the loading layout, shows msg in its tip text and wraps the dialog_view layout in a
     * cancelable dialog with the loading_dialog style; the caller must show the dialog.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.eksp_loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        AnimationUtils.loadAnimation(
                context, R.anim.eksp_loading_animation);

        tipTextView.setText(msg);
        tipTextView.setVisibility(View.VISIBLE);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }


    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    public static String stripHtml(String content) {

        // Script and style blocks are removed with their contents before the generic tag pass.
        // That pass alone would strip only their tags and leave the code as text;
        // "<p>Hi<script>x</script></p>" becomes "Hi".
        String stripscript = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        Pattern scriptIgnoreCase = Pattern
                .compile(stripscript, Pattern.CASE_INSENSITIVE);
        Matcher script = scriptIgnoreCase.matcher(content);

        content = script.replaceAll("");

        String stripstyle = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        Pattern styleIgnoreCase = Pattern.compile(stripstyle,
                Pattern.CASE_INSENSITIVE);
        Matcher style = styleIgnoreCase.matcher(content);

        content = style.replaceAll("");

        // 去掉其它的<>之间的东西
        String regEx_html = "<[^>]+>";
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll(""); // 过滤html标签

        return content.trim(); // 返回文本字符串

    }



    public static Boolean arraysEqualIgnoreOrder( String[] a, String[] b) {
        // Clones the arrays so sorting does not reorder the caller's copies; comparing the sorted
        // arrays matches contents with counts, so {b, a} equals {a, b} but {a, a} differs from {a,
        // b}.
        a = a.clone();
        b = b.clone();
        Arrays.sort(a);
        Arrays.sort(b);
        if(Arrays.equals(a, b)){
            return true;
        }else{
            return false;
        }
    }


    public static String leadingThreeByteChars(String src){
        // getBytes() uses the default charset, UTF-8 on Android, where 3 bytes covers characters
        // from U+0800 up, most CJK included. Scanning stops at the first other character, so
        // "中文abc" gives "中文".
        char[] charOfSRC = src.toCharArray();
        //  定义StringBuffer用于收集3个字节UTF-8的字符
        StringBuffer charsBuf = new StringBuffer();
        //  主要代码逻辑：考察每个字符的字节数
        for (char c : charOfSRC) {
            //  当次字符是否为3个字节？
            boolean isThreeByte = (String.valueOf(c).getBytes().length == 3);
            if (isThreeByte) {
                charsBuf.append(c);
            }
            else{
                //  不是3个字节，结束循环
                break;
            }
        }
        return charsBuf.toString();
    }

    public static String calculateAge(String birthDay){
        String age="";
        try{
            // Empty input, an unparsable string, a future date and null all end up returning an
            // empty string, the last three through the catch.
            if(birthDay.length()!=0){
                SimpleDateFormat    sdf    =   new    SimpleDateFormat    ("yyyy-MM-dd");
                Date birthdayDate = sdf.parse(birthDay);
                Calendar cal = Calendar.getInstance();
                Calendar calNow = Calendar.getInstance();
                calNow.setTime(new   Date());
                cal.setTime(birthdayDate);
                if (cal.after(calNow)) {
                    throw new IllegalArgumentException(
                            "年龄不能超过当前日期");
                }
                int yearNow = calNow.get(Calendar.YEAR);
                int yearBirth = cal.get(Calendar.YEAR);
                int dayOfYearNow = calNow.get(Calendar.DAY_OF_YEAR);
                int dayOfYearBirth = cal.get(Calendar.DAY_OF_YEAR);
                System.out.println("nowDayOfYear:" + dayOfYearNow + " bornDayOfYear:" + dayOfYearBirth);
                // 今年生日未到则减一岁
                boolean beforeBirthday = calNow.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
                        || (calNow.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                        && calNow.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH));
                // Compares the month and then the day, so the result drops by one until this
                // year's birthday: a year difference of 24 gives 23 before it. The day-of-year
                // values are only printed.
                int years = beforeBirthday ? yearNow - yearBirth - 1 : yearNow - yearBirth;
                age= years+"";
            }else{
                age= "";
            }
        }catch(Exception e){
            e.printStackTrace();
            age="";
        }

        return age;

    }
}
