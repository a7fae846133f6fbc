/*
 * Builds the list of suggestion categories. A fixed array of codes is turned into SuggestType
 * objects, and each is paired with a localized label that getTypeName looks up from string
 * resources through the given Context.
 */
package com.welnonor.smartalarm.entity.suggest;

import android.content.Context;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestProvider {
    public SuggestProvider() {
    }

    public static List<SuggestType> getSuggestTypeList(Context context) {
        List<SuggestType> suggestTypeList= new ArrayList<>();

        // The order of this array sets the order of the returned list, with app first and other
        // last.
        String[] indication={"app","pc","jx","hardware","other"};
        for(String ind:indication)
        {
            suggestTypeList.add(new SuggestType(ind, getTypeName(context,ind)));
        }

        return suggestTypeList;
    }

    public static String getTypeName(Context context,String indication)
    {
        // An unknown code matches no case and returns this empty string instead of throwing. A
        // null code throws NullPointerException, because a switch on a null String does.
        String type_name="";
        switch (indication)
        {
            case "pc":
                type_name=context.getString(R.string.suggest_type_pc);
                break;

            case "jx":
                type_name=context.getString(R.string.suggest_type_jx);
                break;

            case "hardware":
                type_name=context.getString(R.string.suggest_type_hardware);
                break;

            case "app":
                type_name=context.getString(R.string.suggest_type_app);
                break;

            case "other":
                type_name=context.getString(R.string.suggest_type_other);
                break;
        }
        return type_name;
    }
}
