/*
 * Carries a recipe list's query from one screen to the next. A Builder collects the source, picked
 * ids and inclusions, and build hands them to a private constructor. The Parcel constructor and
 * writeToParcel move all four fields, in the same order. The list and maps go through
 * writeSerializable, so a RecipeFrom read from a parcel holds new copies of them.
 */
package cc.seltavik.com.chefchili.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Which recipes a recipe list shows, passed to it under the extra "recipe_from_parcelable": the
 * source that opened it (e.g. "AllRecipes", "EduBank", "fromsearch"), picked recipe ids, and
 * column filters (column to value) that recipes must or must not match.
 */
public class RecipeFrom implements Parcelable {
    private final String source;
    private final ArrayList<Integer> recipeIds;
    private final HashMap<String, String> inclusions;
    private final HashMap<String, String> exclusions;

    private RecipeFrom(Builder builder) {
        source = builder.source;
        recipeIds = builder.recipeIds;
        inclusions = builder.inclusions;
        // The Builder has no way to set exclusions, so every object made by build() carries null
        // here, and callers of getExclusions must allow for null.
        exclusions = null;
    }

    @SuppressWarnings("unchecked")
    protected RecipeFrom(Parcel in) {
        // Reads must follow the write order in writeToParcel (source, recipeIds, inclusions,
        // exclusions). Swapping two of them would cast one field's value to the other's type.
        source = in.readString();
        // A field written as null, such as unset ids, reads back as null.
        recipeIds = (ArrayList<Integer>) in.readSerializable();
        inclusions = (HashMap<String, String>) in.readSerializable();
        exclusions = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<RecipeFrom> CREATOR = new Creator<RecipeFrom>() {
        @Override
        public RecipeFrom createFromParcel(Parcel in) {
            return new RecipeFrom(in);
        }

        @Override
        public RecipeFrom[] newArray(int size) {
            return new RecipeFrom[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeSerializable(recipeIds);
        dest.writeSerializable(inclusions);
        dest.writeSerializable(exclusions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return source;
    }

    /**
     * Null when the builder was given no ids.
     */
    public ArrayList<Integer> getRecipeIds() {
        return recipeIds;
    }

    public HashMap<String, String> getInclusions() {
        return inclusions;
    }

    public HashMap<String, String> getExclusions() {
        return exclusions;
    }

    /** Builds a RecipeFrom for one source. */
    public static class Builder {
        private final String source;
        private ArrayList<Integer> recipeIds;
        private HashMap<String, String> inclusions;

        public Builder(String source) {
            this.source = source;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show in the
         * built object until it is parcelled.
         */
        public Builder setRecipeIds(ArrayList<Integer> recipeIds) {
            this.recipeIds = recipeIds;
            return this;
        }

        public Builder setInclusions(HashMap<String, String> inclusions) {
            this.inclusions = inclusions;
            return this;
        }

        /**
         * Each call makes a new RecipeFrom that shares this builder's list and map.
         */
        public RecipeFrom build() {
            return new RecipeFrom(this);
        }
    }
}
