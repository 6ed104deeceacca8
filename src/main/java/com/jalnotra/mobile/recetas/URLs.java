/*
 * Builds the text of request and image URLs from string resources read through the given Context,
 * and makes no request itself. The list, search and detail builders append query parameters in a
 * fixed order, taking the APP_UNIQUE_* values straight from resources. The image builders return a
 * recipe's own photo path when there is one. Otherwise they fold a category or subcategory code
 * onto one of six top-level codes (2 to 7), then turn that code into a placeholder file name.
 * Every method is static and no state is shared between calls.
 */
package com.jalnotra.mobile.recetas;

import android.content.Context;

import com.jalnotra.mobile.recetas.model.Categories;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds request URLs by joining string resources with arguments. The search and contest texts
 * are URL-encoded (a space as %20); the other arguments go into the URL exactly as given.
 */
public class URLs {

    /**
     * Appends the category code to the list base, then the format, page and fixed APP_UNIQUE_*
     * parameters. For code 12 and page 3 the result starts with VIEW_RECIPE_LIST_BASE + "12?" and
     * then has PARAM_PAGE + "3" after the format parameter. Neither number is range-checked, and
     * the "tiempo" parameter name is a literal rather than a resource.
     */
    public static String fetchRecipesFromCategoryURL(int code, int page, Context context){
        return (context.getResources().getString(R.string.VIEW_RECIPE_LIST_BASE) +
                code +
                "?" +
                context.getResources().getString(R.string.PARAM_FORMAT_JSON) +
                "&" +
                context.getResources().getString(R.string.PARAM_PAGE) +
                page +
                "&" +
                context.getResources().getString(R.string.PARAM_TEMPORADA) +
                context.getResources().getString(R.string.APP_UNIQUE_TEMPORADA_CODE) +
                "&" +
                context.getResources().getString(R.string.PARAM_SALUD) +
                context.getResources().getString(R.string.APP_UNIQUE_SALUD_CODE) +
                "&" +
                context.getResources().getString(R.string.PARAM_APP) +
                context.getResources().getString(R.string.APP_UNIQUE_APP_CODE)+
                "&tiempo=" +
                context.getResources().getString(R.string.APP_UNIQUE_TIEMPO_CODE)+
                "&" +
                context.getResources().getString(R.string.PARAM_PAIS) +
                context.getResources().getString(R.string.APP_UNIQUE_PAIS_CODE));
    }
    /** Encodes a text for a query parameter, a space as %20. */
    private static String encode(String text) {
        try {
            // URLEncoder writes a space as "+" and a literal plus as "%2B", so this replace only
            // changes spaces: "pollo asado" becomes "pollo%20asado".
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The JVM is required to support UTF-8, so this branch is not expected to run; it
            // turns the checked exception into an unchecked one so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nothing is placed between SIMPLE_SEARCH_BASE and the first "&", and the encoded text goes
     * into the literal "propuesta" parameter, so a null text throws in encode.
     */
    public static String fetchRecipesFromConcurso(String queryText, int page, Context context){
        return (context.getResources().getString(R.string.SIMPLE_SEARCH_BASE) +
                "&" +
                context.getResources().getString(R.string.PARAM_FORMAT_JSON) +
                "&" +
                context.getResources().getString(R.string.PARAM_PAGE) +
                page +
                "&propuesta=" +
                encode(queryText));
    }

    public static String fetchRecipesFromSimpleQueryURL(String queryText, String ingredients, String country,
                                                        String type, String difficult, String time, String cost,
                                                        int page, Context context, boolean con_video){

        // A null query or ingredients argument throws here.
        String newQuery = encode(queryText);
        String newIngredients = encode(ingredients);

        // Stays empty unless con_video is set, so the video parameter is left out entirely rather
        // than sent with a different value.
        String video = "";

        if (con_video){
                video =  "&" +
                context.getResources().getString(R.string.PARAM_VIDEO) +
                "1";
        }

        // The encoded query comes straight after SIMPLE_SEARCH_BASE with no parameter name of its
        // own. Country, type, difficulty, time and cost go in unencoded, and a null one becomes
        // the text "null". The country is joined directly to APP_UNIQUE_PAIS_CODE inside one
        // value, so country "x" yields PARAM_PAIS + "x" + APP_UNIQUE_PAIS_CODE.
        return (context.getResources().getString(R.string.SIMPLE_SEARCH_BASE) +
                        newQuery +
                        "&" +
                        context.getResources().getString(R.string.PARAM_FORMAT_JSON)+
                        video +
                        "&" +
                        context.getResources().getString(R.string.PARAM_PAGE) +
                        page +
                        "&" +
                        context.getResources().getString(R.string.PARAM_INGR_1) +
                        newIngredients +
                        "&" +
                        context.getResources().getString(R.string.PARAM_TEMPORADA) +
                        context.getResources().getString(R.string.APP_UNIQUE_TEMPORADA_CODE) +
                        "&" +
                        context.getResources().getString(R.string.PARAM_SALUD) +
                        context.getResources().getString(R.string.APP_UNIQUE_SALUD_CODE) +
                        "&"+
                        context.getResources().getString(R.string.PARAM_APP) +
                        context.getResources().getString(R.string.APP_UNIQUE_APP_CODE) +
                        "&" +
                        context.getResources().getString(R.string.PARAM_PAIS) +
                        country +
                        context.getResources().getString(R.string.APP_UNIQUE_PAIS_CODE) +
                        "&" +
                        context.getResources().getString(R.string.PARAM_TYPE) +
                        type +
                        "&" +
                        context.getResources().getString(R.string.PARAM_DIFFICULT) +
                        difficult +
                        "&" +
                        context.getResources().getString(R.string.PARAM_TIME) +
                        time +
                        "&" +
                        context.getResources().getString(R.string.PARAM_COST) +
                        cost
                );
    }

    /**
     * Detail URL: base, then the numeric ID, then "?" and the format parameter only.
     */
    public static String fetchRecipeDetailsURL(int ID, Context context){

        return (context.getResources().getString(R.string.VIEW_RECIPE_BASE) +
                ID +
                "?" +
                context.getResources().getString(R.string.PARAM_FORMAT_JSON));
    }

    public static String fetchThumbImageURL (String fotoRelPath, int categoryCode, Context context){

        String valueReturn = null;

        // A non-empty path is returned as given; null or empty gets the category placeholder.
        if (fotoRelPath != null && fotoRelPath.length() > 0){
            valueReturn = fotoRelPath;
        }else{
            valueReturn = fetchNoRecipeThumbURL(categoryCode, context);
        }

        return valueReturn;

    }

    public static String fetchDescriptionImageURL(String fotoRelPath, int categoryCode, Context context){

        String valueReturn = null;

        // Same rule as the thumbnail: non-empty is kept, null or empty gets the placeholder.
        if (fotoRelPath != null && fotoRelPath.length() > 0){
            valueReturn = fotoRelPath;
        }else{

            valueReturn = fetchNoRecipeImageURL(categoryCode, context);

        }
        return valueReturn;
    }

    /**
     * Same layout as the plain category list, except that the video parameter with value "1" sits
     * between the format and page parameters.
     */
    public static String fetchRecipesFromCategoryWithVideoURL(int code, int page, Context context){
        return (context.getResources().getString(R.string.VIEW_RECIPE_LIST_BASE) +
                code +
                "?" +
                context.getResources().getString(R.string.PARAM_FORMAT_JSON) +
                "&" +
                context.getResources().getString(R.string.PARAM_VIDEO) +
                "1" +
                "&" +
                context.getResources().getString(R.string.PARAM_PAGE) +
                page +
                "&" +
                context.getResources().getString(R.string.PARAM_TEMPORADA) +
                context.getResources().getString(R.string.APP_UNIQUE_TEMPORADA_CODE) +
                "&" +
                context.getResources().getString(R.string.PARAM_SALUD) +
                context.getResources().getString(R.string.APP_UNIQUE_SALUD_CODE) +
                "&" +
                context.getResources().getString(R.string.PARAM_APP) +
                context.getResources().getString(R.string.APP_UNIQUE_APP_CODE) +
                "&tiempo=" +
                context.getResources().getString(R.string.APP_UNIQUE_TIEMPO_CODE) +
                "&" +
                context.getResources().getString(R.string.PARAM_PAIS) +
                context.getResources().getString(R.string.APP_UNIQUE_PAIS_CODE));
    }

    /**
     * The remapped code fills both the path segment and the file-name lookup. A subcategory of
     * POSTRES therefore maps to 6, giving VIEW_RECIPE_IMAGE_CATEGORY + "6" + INFIX_DESC_IMAGE +
     * "/no_foto-postres.jpg". A code outside 2 to 7 gets a null name, and string concatenation
     * writes it as "null".
     */
    public static String fetchNoRecipeImageURL(int code, Context context){

        return context.getResources().getString(R.string.VIEW_RECIPE_IMAGE_CATEGORY) +
                obtainCategoryCodebySubcategories(code, context) +
                context.getResources().getString(R.string.INFIX_DESC_IMAGE) + "/" +
                obtainNoFotoByCategoryCode(obtainCategoryCodebySubcategories(code, context)) +
                ".jpg";
    }

    /**
     * Differs from fetchNoRecipeImageURL only in using INFIX_THUMB_IMAGE for the folder.
     */
    public static String fetchNoRecipeThumbURL(int code, Context context){

        return context.getResources().getString(R.string.VIEW_RECIPE_IMAGE_CATEGORY) +
                obtainCategoryCodebySubcategories(code, context) +
                context.getResources().getString(R.string.INFIX_THUMB_IMAGE) + "/" +
                obtainNoFotoByCategoryCode(obtainCategoryCodebySubcategories(code, context)) +
                ".jpg";
    }

    // Each step compares against the code already remapped by the previous steps.
    public static int obtainCategoryCodebySubcategories(int code, Context context){

        // A code that matches no step is returned unchanged.
        int newCode = code;

        // The parent ID is tested inside the loop over its subcategories, so a category with an
        // empty subcategory list never matches, even by its own ID. The break stops at the first
        // hit.
        for (int i = 0; i < Categories.ENTRANTES(context).getSubcategories().size(); i++) {
            if (Categories.ENTRANTES(context).ID == newCode ||
                Categories.ENTRANTES(context).getSubcategories().get(i).ID == newCode) {
                newCode = 2;
                break;
            }
        }

        for (int i = 0; i < Categories.PRIMEROS(context).getSubcategories().size(); i++) {
            if (Categories.PRIMEROS(context).ID == newCode ||
                Categories.PRIMEROS(context).getSubcategories().get(i).ID == newCode) {
                newCode = 3;
                break;
            }
        }

        for (int i = 0; i < Categories.SEGUNDOS(context).getSubcategories().size(); i++) {
            if (Categories.SEGUNDOS(context).ID == newCode ||
                Categories.SEGUNDOS(context).getSubcategories().get(i).ID == newCode) {
                newCode = 4;
                break;
            }
        }

        // For this category and for COCTELES_Y_BEBIDAS only the parent ID is compared; their
        // subcategories are not consulted.
        if (Categories.GUARNICIONES_Y_SALSAS(context).ID == newCode){
            newCode = 5;
        }

        for (int i = 0; i < Categories.POSTRES(context).getSubcategories().size(); i++) {
            if (Categories.POSTRES(context).ID == newCode ||
                Categories.POSTRES(context).getSubcategories().get(i).ID == newCode) {
                newCode = 6;
                break;
            }
        }

        if (Categories.COCTELES_Y_BEBIDAS(context).ID == newCode){
            newCode = 7;
        }

        return newCode;
    }

    /**
     * Returns null for any code other than 2 to 7, such as an unremapped subcategory code.
     */
    public static String obtainNoFotoByCategoryCode(int code){
        String returnValue = null;

        if (code == 2){
            returnValue = "no_foto_entrantes";
        }else if (code == 3){
            returnValue =  "no_foto_primero";
        }else if (code == 4){
            returnValue =  "no_foto_segundo";
        }else if (code == 5){
            returnValue =  "no_foto_guarniciones";
        }else if (code == 6){
            returnValue =  "no_foto-postres";
        }else if (code == 7){
            returnValue =  "no_foto_bebidas";
        }
        return returnValue;
    }

    /**
     * Unlike the recipe lists, this adds no APP_UNIQUE_* values, only the format parameter and a
     * fixed literal parameter.
     */
    public static String fetchListOfCountriesfromURL(Context context) {

        return (context.getResources().getString(R.string.COUNTRIES_LIST_BASE) +
                "?" +
                context.getResources().getString(R.string.PARAM_FORMAT_JSON)+
                "&marta=1");
    }

    /**
     * The relative path is appended to BASE unencoded and with no separator, so any slash between
     * them must come from BASE or from the path itself.
     */
    public static String fetchFlagURL(String foto_relativa, Context context) {
        return context.getResources().getString(R.string.BASE)+foto_relativa;
    }

}
