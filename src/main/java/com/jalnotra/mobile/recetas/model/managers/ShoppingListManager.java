package com.jalnotra.mobile.recetas.model.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoppingListManager {

    private static ShoppingListManager INSTANCE = null;
    private SharedPreferences sp;


    private ShoppingListManager(Context context) {
        sp = context.getSharedPreferences(Codes.SHARED_PREFS_SHOPPING_LIST , Context.MODE_PRIVATE);
    }


    private static void createInstance(Context context){
        if(INSTANCE == null){
            synchronized (ShoppingListManager.class){
                if(INSTANCE == null)
                    INSTANCE = new ShoppingListManager(context);
            }
        }
    }

    public static ShoppingListManager getInstance(Context context){
        // Keeps the application context, so the singleton holds no Activity.
        createInstance(context.getApplicationContext());
        return INSTANCE;
    }

    /**
     * Add a new item at the end of the shopping list
     * @param name The name of the item
     * @return The position in which the new item was added
     */
    public int addItem(String name, String hierarchy, String recipenum) {
        // The next key is the current entry count. This holds only while the keys are exactly "0"
        // to "n-1", with no gaps and no other keys in this file.
        int index = sp.getAll().size();
        String key = index + "";
        Item newItem = new Item(name, hierarchy, recipenum, false);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, newItem.toString());
        ed.apply();
        return index;
    }

    /**
     * Check or uncheck an item
     * @param position Position of the item to be checked or unchecked
     * @param checked The new state
     */
    public void checkItem(int position, boolean checked) {
        String key = position + "";
        String fullName = sp.getString(key, "");
        try {
            Item item = new Item(fullName);
            item.setChecked(checked);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, item.toString());
            ed.apply();
        }
        catch (Exception e) {
            L.e("Weird exception when trying to check an item from shopping list." +
                    " Problematic item: [" + position + "]-" + fullName);
        }
    }

    /**
     * Removes an item from the shopping list. WARNING: This is an expensive operation
     * @param position The position of the item to be removed
     */
    public void removeItem(int position) {
        String key = position + "";
        SharedPreferences.Editor ed = sp.edit();
        ed.remove(key);
        // The loop reads sp, not the pending editor, so it sees keys and values from before the
        // shift and stops at the first missing key after position. A later change to a key
        // replaces an earlier one in the editor, so putting i-1 replaces the removal made one step
        // before, and only the last key ends up removed.
        for(int i = position + 1; sp.contains(i + ""); ++i) {
            String current = sp.getString(i + "", null);
            if(current != null) {
                ed.putString(i-1 + "", current);
                ed.remove(i + "");
            }
            else L.e("Error trying to access with key ["+ i + "] SharedPreferences");
        }
        ed.apply();
    }

    /**
     * Remove a set of items. Have into account that the removal of one item moves the rest of them
     * @param arrayOfIndexes Array of indexes of items to be removed
     */
    public void removeItems(int[] arrayOfIndexes) {
        // Sorts the caller's array in place.
        Arrays.sort(arrayOfIndexes);
        for(int i = 0; i < arrayOfIndexes.length; ++i) {
            // Each removal moves every later item down one place, so the i-th index in ascending
            // order is reduced by i. Example: {2, 5} removes key 2, then key 4, which now holds
            // the old item 5. A repeated index removes the item that slid into that place.
            removeItem(arrayOfIndexes[i] - i);
        }
    }

    /**
     * Removes all items from SP
     */
    public void removeAllItems() {
        SharedPreferences.Editor ed = sp.edit();
        // Removes only the keys from "0" up to the first gap.
        for(int i = 0; sp.contains(i + ""); ++i) ed.remove(i + "");
        ed.apply();
    }

    /**
     * Gets an Item object given its key in SP
     * @param position Position of the element in SP
     * @return An Item object or null if exception
     */
    public Item getItem(int position) {
        String key = position + "";
        Item item = null;
        // A missing key reads as "", which the Item parser rejects, so the result is null.
        String fullName = sp.getString(key, "");
        try {
            item = new Item(fullName);
        }
        catch (Exception e) {
            L.e("Weird exception when reading an item from shopping list. Problematic item: [" + position + "]-" + fullName);
        }

        return item;
    }

    /**
     * Generates an List of Objects of class ShoppingListManager.Item representing the
     * element in the shopping list
     * @return A List full of items
     */
    public List<Item> getAllItems() {

        List<Item> all = new ArrayList<>();
        // Stops at the first missing key. Entries that fail to parse are logged and skipped, so
        // list indexes then no longer match keys.
        for(int i = 0; sp.contains(i + ""); ++i) {
            String key = i + "";
            String fullName = sp.getString(key, "");
            try {
                Item item = new Item(fullName);
                all.add(item);
            }
            catch (Exception e) {
                L.e("Weird exception when reading all items from shopping list." +
                        " Problematic item: [" + i + "]-" + fullName);
            }
        }

        return all;
    }
    //funcion para saber el numero de recetas que hay
    public int recipeNum(){
        List<Item> items = getAllItems();
        int sum=0;
        for (int i=0; i<items.size(); i++){
            // Items whose hierarchy contains "t" are recipe title rows, one per recipe.
            if(items.get(i).getHierarchy().contains("t")){
                sum++;
            }
        }
        return sum;
    }
    //funcion para saber la posicion de las recetas
    public int[] titlePosition(){
        int numerorecetas=recipeNum();
        List<Item> items = getAllItems();
        int[] ingredients=new int[numerorecetas];
        for (int i=0; i<numerorecetas; i++){
            for (int j=0; j<items.size(); j++){
                // A recipe number with no title row leaves 0; with several title rows, the last
                // one wins.
                if (items.get(j).getRecipenum().equals(String.valueOf(i)) && items.get(j).getHierarchy().contains("t")){
                    ingredients[i]=j;
                }
            }
        }

        return ingredients;
    }
    //funcion para saber el número de ingredientes de cada receta
    public int[] ingredientsByRecipe(int numerorecetas){
        List<Item> items = getAllItems();
        int[] numeroingredientes=new int[numerorecetas];
        for (int i=0; i<numerorecetas; i++){
            int numeroingredientesreceta=0;
            for (int j=0; j<items.size(); j++){
                // Title rows share their recipe's number, so each count includes the title. A
                // recipe number with no items keeps 0.
                if (items.get(j).getRecipenum().equals(String.valueOf(i))){
                    numeroingredientesreceta++;
                    numeroingredientes[i]=numeroingredientesreceta;
                }
            }
        }
        return numeroingredientes;
    }
    //funcion para transformar el numero de la receta en entero
    public int recipenumParser(String recipenum){
        int intrecipenum = 0;
        try{
            // Text that is not a whole number gives recipe 0.
            intrecipenum = Integer.parseInt(recipenum.toString());
        }catch(NumberFormatException nfe){
            System.out.println("Could not parse " + nfe);
        }
        return intrecipenum;
    }
    //funcion para ingredientesantesdelareceta
    public int ingredientsToRecipe(int intrecipenum, int[] numeroingredientes){
        int ingredienteshastareceta=0;
        // Sums the counts of the recipes before intrecipenum, which is that recipe's first key
        // when the list is grouped by recipe. Example: counts {3, 4, 2} and recipe 1 give 3.
        for (int i=0; i<=intrecipenum-1; i++){
            ingredienteshastareceta=ingredienteshastareceta+numeroingredientes[i];

        }
        return ingredienteshastareceta;
    }
    //funcion para saber los ingredientes hasta el final de la receta
    public int ingredientsToEndsRecipe(int intrecipenum, int[] numeroingredientes){
        int ingredienteshastafinreceta=0;
        // Includes intrecipenum itself, giving the exclusive end key: counts {3, 4, 2} and recipe
        // 1 give 7. intrecipenum must be below the array length.
        for (int i=0; i<=intrecipenum; i++){
            ingredienteshastafinreceta=ingredienteshastafinreceta+numeroingredientes[i];

        }
        return ingredienteshastafinreceta;
    }

    //cdnd seleccionemos un titule de la receta, que todos se marquen en la receta y tambien en mis ingredientes
    public void checkAllItem(String recipenum, boolean checked) {
        int numerorecetas=recipeNum();
        int[] numeroingredientes=ingredientsByRecipe(numerorecetas);
        int intrecipenum=recipenumParser(recipenum);
        int ingredienteshastareceta=ingredientsToRecipe(intrecipenum, numeroingredientes);
        int ingredienteshastafinreceta = ingredientsToEndsRecipe(intrecipenum, numeroingredientes);
        // Runs from the recipe's first key up to, not including, the next recipe's first key. This
        // matches only while items are grouped by recipe in ascending order and no stored entry
        // failed to parse, since list indexes then equal keys.
        for (int i=ingredienteshastareceta; i<ingredienteshastafinreceta; i++) {
            String key = i + "";
            String fullName = sp.getString(key, "");
            try {
                // Compares the recipenum text, while the range above came from its parsed value.
                if(getAllItems().get(i).getRecipenum().equals(recipenum)) {
                    Item item = new Item(fullName);
                    item.setChecked(checked);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(key, item.toString());
                    ed.apply();
                }
            }
            catch (Exception e) {
                L.e("Weird exception when trying to check an item from shopping list." +
                        " Problematic item: [" + i + "]-" + fullName);
            }
        }

    }
    //f que cdnd marquemos un ingrediente, que todos los de esa receta se marquen, mover otros ingredientes de otras recetas posiciones anteriores al final del array al final de la receta moviendo los ingredientes que estén delante de el
    public int selectItem(String name, String hierarchy, String recipenum, int position) {
        List<Item> items = getAllItems();
        int numerorecetas=recipeNum();
        int[] numeroingredientes=ingredientsByRecipe(numerorecetas);
        int intrecipenum=recipenumParser(recipenum);
        int ingredienteshastafinreceta = ingredientsToEndsRecipe(intrecipenum, numeroingredientes);
        // For the last recipe, the item is first written one past the recipe's end and then
        // removed from position, so removeItem's shift leaves it at end-1, stored checked.
        // Otherwise, items after position up to the recipe's end move one place down from the
        // snapshot, and the item is written checked at end-1.
        if(intrecipenum==numerorecetas-1){
            String key=ingredienteshastafinreceta+"";
            Item newItem = new Item(name, hierarchy, recipenum, true);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, newItem.toString());
            ed.apply();
            removeItem(position);
        }
        else {
            for (int i = position; i < ingredienteshastafinreceta - 1; i++) {

                String key = i + "";
                Item newItem = new Item(items.get(i + 1).getName(), items.get(i + 1).getHierarchy(), items.get(i + 1).getRecipenum(), items.get(i + 1).getChecked());
                SharedPreferences.Editor ed = sp.edit();
                ed.putString(key, newItem.toString());
                ed.apply();
            }

            String key = (ingredienteshastafinreceta - 1) + "";
            Item newItem = new Item(name, hierarchy, recipenum, true);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, newItem.toString());
            ed.apply();
        }
        // Both branches leave the moved item at this key.
        return ingredienteshastafinreceta-1;
    }
    //cdndesmarques el ultimo ingrediente, que esos ingredientes se desmarquen pero los de delante se marquen
    public Boolean[] unselectItem( int position, String recipenum) {
        int arrayOfIndexe=sp.getAll().size();
        // Sized by all stored keys; slots with no parsed item stay null.
        Boolean[] checkeds=new Boolean[arrayOfIndexe];
        // The snapshot is read before any write, so i-1 in the loop below still refers to the old
        // order.
        List<Item> items = getAllItems();

        Boolean firstcheck =true;
        int numerorecetas=recipeNum();
        int[] numeroingredientes=ingredientsByRecipe(numerorecetas);
        int intrecipenum=recipenumParser(recipenum);
        int ingredienteshastareceta=ingredientsToRecipe(intrecipenum, numeroingredientes);
        int ingredienteshastafinreceta = ingredientsToEndsRecipe(intrecipenum, numeroingredientes);


        for (int i = 0; i <ingredienteshastareceta; i++) {
            if(items.get(i).getChecked()==false){
                checkeds[i] = false;
            }
            else checkeds[i] = true;
        }

        // Changes only the snapshot, so position counts as checked in the loop below even if it
        // was stored unchecked.
        items.get(position).setChecked(true);

        // Inside the recipe, the first checked slot receives the unselected item as unchecked.
        // Checked slots up to position take the snapshot item from one slot before, and later
        // checked slots keep their own item. Example: with the recipe at keys 3 to 7, keys 5 to 7
        // checked and 6 unselected, key 5 gets old 6 unchecked, key 6 gets old 5, and key 7 is
        // unchanged.
        for (int i =ingredienteshastareceta; i <ingredienteshastafinreceta; i++) {
            if(items.get(i).getChecked()==false){
                checkeds[i] = false;
            }else
            if(firstcheck==true){
                String key = i + "";
                Item newItem = new Item(items.get(position).name, items.get(position).hierarchy, items.get(position).recipenum, false);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString(key, newItem.toString());
                ed.apply();

                checkeds[i] = false;
                firstcheck= false;
            }else{
                if(i<=position){
                    String key = i + "";
                    Item newItem = new Item(items.get(i-1).name, items.get(i-1).hierarchy, items.get(i-1).recipenum, true);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(key, newItem.toString());
                    ed.apply();

                }
                else {
                    String key = i + "";
                    Item newItem = new Item(items.get(i).name, items.get(i).hierarchy, items.get(i).recipenum, true);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString(key, newItem.toString());
                    ed.apply();
                }

                checkeds[i]=true;
            }
        }

        for (int i = ingredienteshastafinreceta; i < items.size(); i++) {
            if (items.get(i).getChecked() == false) {
                checkeds[i] = false;
            } else checkeds[i] = true;

        }

        return checkeds;
    }

    public void refreshRecipenum() {
        List<Item> items = getAllItems();
        String[] recipenum=new String[items.size()];
        for(int i=0; i<items.size(); i++){
            recipenum[i]=items.get(i).getHierarchy();
        }
        removeAllItems();
        int iter=0;
        // Each title row starts a new recipe number counted from 0, and items before the first
        // title get "-1". Example: hierarchies t, i, t, i give 0, 0, 1, 1. Each rewritten entry
        // keeps its check mark.
        for (int i=0; i<items.size(); i++){
            if(items.get(i).getHierarchy().contains("t")){
                iter++;
            }
            checkItem(addItem(items.get(i).name, items.get(i).getHierarchy(), String.valueOf(iter-1)), items.get(i).getChecked());
        }

    }

    public int addMyItem(String name, String hierarchy, String recipenum, Context context) {
        int index = 0;
        List<Item> items = getAllItems();
        // Everything is rewritten from the snapshot. Key 0 becomes a new my_ingredients title with
        // recipenum "0", and key 1 becomes the new item.
        removeAllItems();
        Item newItem = new Item(context.getResources().getString(R.string.my_ingredients), "t", "0", false);
        String key = index + "";
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, newItem.toString());
        ed.apply();
        Item secnewItem = new Item(name, hierarchy, recipenum, false);
        index=index+1;
        String seckey = index + "";
        SharedPreferences.Editor seced = sp.edit();
        seced.putString(seckey, secnewItem.toString());
        seced.apply();
        for (int i=0; i<items.size(); i++){
            // Recipe-0 ingredients are carried over only when the old first entry's name contains
            // "MIS INGREDIENTES". The old recipe-0 title is not copied.
            if(items.get(i).getRecipenum().equals("0") && items.get(i).getHierarchy().contains("i") && items.get(0).getName().contains("MIS INGREDIENTES")){
                Item newItemsIngredientes = new Item(items.get(i).getName(), items.get(i).getHierarchy(), items.get(i).getRecipenum(), items.get(i).getChecked());
                index=index+1;
                String thirdkey = index + "";
                SharedPreferences.Editor ed3 = sp.edit();
                ed3.putString(thirdkey, newItemsIngredientes.toString());
                ed3.apply();
            }
        }

        for (int i=0; i<items.size(); i++){
            // If the old first entry is already the my_ingredients title, the other recipes are
            // copied with their own numbers. Otherwise every old entry is copied with its recipe
            // number plus one, since the new title takes recipe 0; an unparsable number becomes 1.
            if (items.get(0).getName().contains(context.getResources().getString(R.string.my_ingredients)) && !items.get(i).getRecipenum().equals("0")){
                Item newItemsRecetas = new Item(items.get(i).getName(), items.get(i).getHierarchy(), items.get(i).getRecipenum(), items.get(i).getChecked());
                index=index+1;
                String nkey = index + "";
                SharedPreferences.Editor ned = sp.edit();
                ned.putString(nkey, newItemsRecetas.toString());
                ned.apply();
            }
            else
                if(!items.get(0).getName().contains(context.getResources().getString(R.string.my_ingredients))){
                    int intrecipenum=0;
                    try{
                        intrecipenum = Integer.parseInt(items.get(i).getRecipenum().toString());
                    }catch(NumberFormatException nfe){
                        System.out.println("Could not parse " + nfe);
                    }
                    intrecipenum+=1;
                    String recipenum2 = intrecipenum + "";
                    Item newItemsRecetas = new Item(items.get(i).getName(), items.get(i).getHierarchy(), recipenum2, items.get(i).getChecked());
                    index=index+1;
                    String nkey2 = index + "";
                    SharedPreferences.Editor ned2 = sp.edit();
                    ned2.putString(nkey2, newItemsRecetas.toString());
                    ned2.apply();
                }
        }
        // The last key written, which is the entry count minus one.
        return index;
    }

    /**
     * A class representing the property of an item in SP. This class is gonna be used to easily
     * arrange data in the SP json structure (key1, value1, key2, value2, ...)
     */
    public class Item {

        private String name;
        private String recipenum;
        private String hierarchy;
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getName() {
            return name;
        }
        public String getRecipenum() {
            return recipenum;
        }

        public String getHierarchy() {
            return hierarchy;
        }

        public Boolean getChecked() {
            return checked;
        }


        /**
         * Instantiates an Item object represented in String by this pattern:
         * <T, F>/hie/<hierarchy>/num/<recipenum>/name/<name of item>
         * or, for older entries, <T, F><name of item>
         * Being T = true means checked and
         *       F = false means not checked
         * @param fullName The String representing the properties of the Item, generated using
         *                 ShoppingListManager.Item.toString()
         * @throws Exception Thrown when String contains less than 4 characters since the
         *                   pattern seems to be wrong
         */
        public Item(String fullName) throws Exception {

            // Also rejects "", which callers read for a missing key.
            if (fullName == null || fullName.length() < 4) {
                throw new Exception("Trying to create Item from corrupted String: " + fullName);
            }
            if(fullName.toString().contains("/hie/")){
                // Hierarchy, recipenum and name must not contain the marker strings, or the split
                // cuts them there. A value missing a marker throws ArrayIndexOutOfBoundsException,
                // which callers catch as Exception.
                String[] parsehie = fullName.split("/hie/");
                String[] parsenum = parsehie[1].split("/num/");
                String[] parsename = parsenum[1].split("/name/");
                name = "" + parsename[1];
                recipenum = "" + parsename[0];
                hierarchy = "" + parsenum[0];
                checked = fullName.charAt(0) == 'T';
            }else{
                // Older entries carry only the flag and the name, and default to an ingredient of
                // recipe 0.
                name = "" + fullName.substring(1);
                recipenum = "0";
                hierarchy = "i";
                checked = fullName.charAt(0) == 'T';
            }


        }

        /**
         * Instantiates an Item object
         * @param name The name of the item
         * @param hierarchy The hierarchy of the item
         * @param recipenum The number of the recipe which the item belongs
         * @param checked The initial state of the item
         */
        public Item(String name, String hierarchy, String recipenum, boolean checked) {
            this.name = name;
            this.recipenum = recipenum;
            this.hierarchy = hierarchy;
            this.checked = checked;
        }

        @Override
        public String toString() {
            // The first character is the checked flag read by the parser; only 'T' means checked.
            return (checked ? "T" : "F") + "/hie/" + hierarchy + "/num/" + recipenum + "/name/" + name;
        }
    }
}
