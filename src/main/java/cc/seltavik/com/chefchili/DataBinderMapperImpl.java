/*
 * Maps layout resource ids and root view tags to generated binding classes for four layouts. A
 * static table turns each layout id into a local index from 1 to 4. getDataBinder switches on that
 * index and checks the root view's tag before it builds the binding. getLayoutId runs the other
 * way, from tag to layout id, and collectDependencies adds the data binding library's base
 * adapters mapper, so bindings from that mapper can also be found.
 */
package cc.seltavik.com.chefchili;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cc.seltavik.com.chefchili.databinding.RecipeDetailBinding;
import cc.seltavik.com.chefchili.databinding.RecipeListBinding;
import cc.seltavik.com.chefchili.databinding.ShoppingListBinding;
import cc.seltavik.com.chefchili.databinding.ShoppingListEmptyBinding;

import com.seltavik.cc.eggs.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each layout resource id to a local index from 1 to 4. SparseIntArray.get returns 0 for
     * an id that is not present, and both getDataBinder methods treat 0 as "not one of ours".
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(4);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    static {
        // These indices must match the case labels in getDataBinder; a layout added here without a
        // matching case falls to default and yields null.
        layoutIdMap.put(R.layout.activity_recipe_detail_new, 1);
        layoutIdMap.put(R.layout.activity_shopping, 2);
        layoutIdMap.put(R.layout.recipe_list, 3);
        layoutIdMap.put(R.layout.shopping_ingredient_fragment, 4);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, the recipe_list id gives 3 and goes to the RecipeListBinding branch, while
        // an unrelated id gives 0 and skips straight to returning null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // A known layout whose root view has no tag is rejected with a RuntimeException before
            // any tag comparison.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    // The expected tag is the layout name with a "layout/" prefix and a "_0"
                    // suffix. A known layout id paired with any other tag throws
                    // IllegalArgumentException rather than returning null.
                    if ("layout/activity_recipe_detail_new_0".equals(tag)) {
                        return new RecipeDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_recipe_detail_new is invalid. Received: " + tag);
                case 2:
                    if ("layout/activity_shopping_0".equals(tag)) {
                        return new ShoppingListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_shopping is invalid. Received: " + tag);
                case 3:
                    if ("layout/recipe_list_0".equals(tag)) {
                        return new RecipeListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for recipe_list is invalid. Received: " + tag);
                case 4:
                    if ("layout/shopping_ingredient_fragment_0".equals(tag)) {
                        return new ShoppingListEmptyBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for shopping_ingredient_fragment is invalid. Received: " + tag);
                default:
                    break;
            }
        }
        // Null means this mapper builds no binding for the given layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Multi-root form: none of these layouts builds a binding from several views. It returns
        // null for a null or empty array, an unknown layout, or a first view that has a tag, and
        // throws only when a known layout's first view has no tag.
        if (views == null || views.length == 0 || layoutIdMap.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        // The reverse of the root-tag check in getDataBinder; 0 for a tag that is not one of ours.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_recipe_detail_new_0":
                return R.layout.activity_recipe_detail_new;
            case "layout/activity_shopping_0":
                return R.layout.activity_shopping;
            case "layout/recipe_list_0":
                return R.layout.recipe_list;
            case "layout/shopping_ingredient_fragment_0":
                return R.layout.shopping_ingredient_fragment;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The layouts declare no variables, so BR holds only the catch-all id.
        return localId == BR._all ? "_all" : null;
    }
}
