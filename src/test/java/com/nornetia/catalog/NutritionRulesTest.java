/*
 * Runs the nutrient computations of the food, meal and recipe screens as jobs and reads the
 * results. The results land in the `Nutrients` passed in, or in the fields of the event each job
 * posts. The `nutrients` helper builds each input from key and value pairs, so every case starts
 * from plain proximates.
 */
package com.nornetia.catalog;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.jobs.nutrition.MealJob;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Proximate;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.model.recipe.RecipeGroup;
import com.nornetia.model.recipe.RecipeIngredient;
import com.nornetia.testing.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The nutrient computations the food, meal and recipe screens show, run as the screens run them
 * (jobs on the app's queue): servings scale a food, a meal sums its foods and splits its energy,
 * a recipe divides by its servings.
 */
@RunWith(AndroidJUnit4.class)
public class NutritionRulesTest {

    @Test
    public void foodNutrientsFollowTheServing() {
        Nutrients nutrients = nutrients("kcal", "370", "fat", "7.25");
        Serving serving = new Serving();
        serving.conversionFactor = 2;
        serving.nbOfServings = "1.5";
        // The computation writes into `nutrients` itself, so the assertions read the same object
        // that was passed in.
        TestApp.run(FoodJob.computeFoodNutrients(nutrients, serving, true, 7), FoodJob.RefreshFoodNutrientsEvent.class);

        BasicNutrient kcal = nutrients.getNutrient(NutrientType.KCAL);
        // 370 kcal times the conversion factor 2 times 1.5 servings gives 1110.
        assertEquals("1110", kcal.computed);
        // Leaves out the conversion factor: 370 times 1.5 gives 555.
        assertEquals("555", kcal.computedWithoutScale);
        // Leaves out the number of servings: 370 times 2 gives 740.
        assertEquals("740", kcal.computedForOneServing);
        // Fat scales the same way: 7.25 times 2 times 1.5 gives 21.75.
        assertEquals("21.75", nutrients.getNutrient(NutrientType.FAT).computed);
    }

    @Test
    public void mealSumsItsFoodsAndSplitsTheirEnergy() {
        FoodPreview pasta = new FoodPreview(1, "Pasta");
        // Two servings of pasta double its carbohydrates to 20.
        pasta.nutrients = nutrients("carb", "10", "prot", "5");
        pasta.serving = new Serving();
        pasta.serving.nbOfServings = "2";
        FoodPreview oil = new FoodPreview(2, "Oil");
        // The oil has no serving set, and its 10 of fat are counted once.
        oil.nutrients = nutrients("fat", "10");
        ArrayList<FoodPreview> foods = new ArrayList<>();
        foods.add(pasta);
        foods.add(oil);
        // The meal's nutrients name only carbohydrates and fat, and only those two totals are
        // asserted.
        Nutrients meal = nutrients("carb", "0", "fat", "0");

        MealJob.RefreshMealWizardNutrientsEvent event = TestApp.run(MealJob.computeMealWizardNutrients(meal, foods, true),
                MealJob.RefreshMealWizardNutrientsEvent.class);
        assertEquals("20", meal.getNutrient(NutrientType.CARB).computed);
        assertEquals("10", meal.getNutrient(NutrientType.FAT).computed);
        // 80 kcal of carbohydrates, 40 of proteins, 90 of fats: the fats take the rounding rest.
        assertEquals(38, event.mPercentCarbs);
        // 40 of 210 kcal is about 19.05 percent, rounded to 19.
        assertEquals(19, event.mPercentProts);
        // The fats get 100 minus 38 minus 19, which is 43, so the three always add up to 100.
        assertEquals(43, event.mPercentFats);
    }

    @Test
    public void recipeNutrientsPerServing() {
        Nutrients nutrients = nutrients("kcal", "400");
        TestApp.run(RecipeJob.computeNutrients(nutrients, null, 1.5f, 3, 2, 7), RecipeJob.RefreshNutrientsEvent.class);

        BasicNutrient kcal = nutrients.getNutrient(NutrientType.KCAL);
        // 400 scaled by 1.5 gives 600.
        assertEquals("600", kcal.computed);
        // 600 split over 3 servings gives 200.
        assertEquals("200", kcal.computedForOneServing);
    }

    @Test
    public void recipeIngredientServedAsAHalf() {
        FoodPreview oats = new FoodPreview(3, "Oats");
        oats.serving = new Serving();
        oats.serving.name = "1/2";
        oats.serving.nbOfServings = "1";
        oats.serving.conversionFactor = 0.5f;
        oats.serving.unit = "g";
        RecipeIngredient ingredient = new RecipeIngredient();
        ingredient.food = oats;
        RecipeGroup group = new RecipeGroup();
        group.ingredients = new ArrayList<>(List.of(ingredient));
        // A serving named by its fraction alone: once is a half, shown as the fraction, not cut.

        RecipeJob.RefreshFoodsEvent event = TestApp.run(RecipeJob.computeFoodsQuantity(new ArrayList<>(List.of(group)), 1f, 2, 7),
                RecipeJob.RefreshFoodsEvent.class);
        // The serving name "1/2" is kept as the fraction and not turned into a decimal. The gram
        // amount follows in brackets with the unit.
        assertEquals("Oats 1/2 (50 g)", event.mGroups.get(0).ingredients.get(0).formattedFood);
    }

    /**
     * Reads the arguments as key then value pairs. An odd count fails on the last key, because `i
     * + 1` runs past the end.
     */
    private static Nutrients nutrients(String... keysAndValues) {
        Nutrients nutrients = new Nutrients();
        nutrients.proximates = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Proximate proximate = new Proximate();
            proximate.key = keysAndValues[i];
            proximate.value = keysAndValues[i + 1];
            nutrients.proximates.add(proximate);
        }
        return nutrients;
    }
}
