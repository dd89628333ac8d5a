package com.nornetia.util;

import android.net.Uri;
import android.text.TextUtils;

import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.nutritionplan.NutritionPlanForm;
import com.nornetia.ui.product.ProductForm;
import com.nornetia.ui.program.ProgramForm;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.ui.workout.WorkoutForm;

import java.util.Arrays;

public class UrlAnalyzer {

    /**
     * Basic API url info holder class.
     */
    public static class UrlInfo {
        /**
         * True when the URL points to one item rather than a list.
         */
        public final boolean isSpecificResource;
        public final String resourceId;
        public final String resourceType;
        public final String[] pathSegments;
        public final String originalUrl;

        public UrlInfo(boolean isSpecificResource, String resourceId, String resourceType, String[] pathSegments, String originalUrl) {
            this.isSpecificResource = isSpecificResource;
            this.resourceId = resourceId;
            this.resourceType = resourceType;
            this.pathSegments = pathSegments;
            this.originalUrl = originalUrl;
        }
    }

    /**
     * Returns true only when a screen was started. Unknown specific types and rejected URLs return
     * false.
     */
    public static boolean treatDeepLink(final String urlString, final BaseActivity activity) {

        UrlInfo urlInfo = analyzeUrl(urlString);

        if (urlInfo != null) {

            if (!urlInfo.isSpecificResource) {
                UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(urlInfo.originalUrl)));
                return true;
            } else {

                if (StringUtils.equals(urlInfo.resourceType, "programs")) {
                    // The -1 is passed as the second bundle argument for programs and workouts.
                    UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.PROGRAM, ProgramForm.createBundle(HelpUtils.toLong(urlInfo.resourceId), -1)));
                    return true;
                } else if (StringUtils.equals(urlInfo.resourceType, "workouts")) {
                    UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT, WorkoutForm.createBundle(HelpUtils.toLong(urlInfo.resourceId), -1)));
                    return true;
                } else if (StringUtils.equals(urlInfo.resourceType, "products")) {
                    // Products are opened from the full URL, not the extracted id.
                    UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.PRODUCT, ProductForm.createBundle(urlInfo.originalUrl)));
                    return true;
                } else if (StringUtils.equals(urlInfo.resourceType, "plans")) {
                    UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.NUTRITION_PLAN, NutritionPlanForm.createBundle(HelpUtils.toLong(urlInfo.resourceId))));
                    return true;
                } else if (StringUtils.equals(urlInfo.resourceType, "recipes")) {
                    UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.RECIPE, RecipeForm.createBundle(HelpUtils.toLong(urlInfo.resourceId))));
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isResourceId(String str) {
        // Check for numeric ID
        if (str.matches("\\d+")) {
            return true;
        }
        // Check for UUID format
        if (str.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")) {
            return true;
        }

        return false;
    }

    private static String getResourceTypeForSpecific(String[] pathSegments) {
        // For specific resources, the segment before the ID should be the resource type
        // e.g., .../programs/123 -> "programs"
        return pathSegments.length >= 2 ? pathSegments[pathSegments.length - 2] : (pathSegments.length > 0 ? pathSegments[0] : null);
    }

    private static String getResourceTypeForList(String[] pathSegments) {
        // For lists, take the last segment which indicates the type
        return pathSegments.length > 0 ? pathSegments[pathSegments.length - 1] : null;
    }

    /**
     * Analyzes API URLs to determine if they refer to specific resources or resource lists
     */
    public static UrlInfo analyzeUrl(String urlString) {
        try {
            // URLs outside this API prefix are rejected before parsing.
            if (TextUtils.isEmpty(urlString) || !urlString.startsWith("https://api.app.example/v1")) {
                return null;
            }

            Uri uri = Uri.parse(urlString);
            String path = uri.getPath();

            // Split path into segments, filtering out empty strings and API prefixes
            String[] segments = Arrays.stream(path.split("/"))
                    .filter(segment -> !segment.isEmpty())
                    .filter(segment -> !segment.equals("api") && !segment.matches("v\\d+"))
                    .toArray(String[]::new);

            // Check for query parameters that indicate list vs specific resource
            String query = uri.getQuery();
            boolean hasQueryParams = (query != null) && !query.isEmpty();

            // Any non-empty query forces list mode, even when the path ends in an id.
            if (hasQueryParams) {
                // URLs with query params are typically resource lists
                String resourceType = getResourceTypeForList(segments);
                return new UrlInfo(false, null, resourceType, segments, urlString);
            }

            // Analyze path structure for specific vs list URLs
            String pathString = "/" + String.join("/", segments) + "/";

            // Known resource types in the path
            if (pathString.contains("/programs/")) {
                return analyzeSpecificResource(segments, "programs", urlString);
            } else if (pathString.contains("/workouts/")) {
                return analyzeSpecificResource(segments, "workouts", urlString);
            } else if (pathString.contains("/products/")) {
                return analyzeSpecificResource(segments, "products", urlString);
            } else if (pathString.contains("/plans/")) {
                return analyzeSpecificResource(segments, "plans", urlString);
            } else if (pathString.contains("/recipes/")) {
                return analyzeSpecificResource(segments, "recipes", urlString);
            }

            // Otherwise check if the last segment looks like an ID
            if (segments.length > 0) {
                String lastSegment = segments[segments.length - 1];

                if (isResourceId(lastSegment)) {
                    String resourceType = getResourceTypeForSpecific(segments);
                    return new UrlInfo(true, lastSegment, resourceType, segments, urlString);
                } else {
                    String resourceType = getResourceTypeForList(segments);
                    return new UrlInfo(false, null, resourceType, segments, urlString);
                }
            }

            // Default to list
            String resourceType = getResourceTypeForList(segments);
            return new UrlInfo(false, null, resourceType, segments, urlString);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Analyzes URLs that contain specific resource patterns
     */
    private static UrlInfo analyzeSpecificResource(String[] pathSegments, String resourceType, String originalUrl) {
        // Find the resource type in the path
        int resourceTypeIndex = -1;
        // Use the last known resource type found in the path
        String actualResourceType = getResourceTypeFromPath(pathSegments);
        for (int i = pathSegments.length - 1; i >= 0; i--) {
            if (pathSegments[i].equals(actualResourceType)) {
                resourceTypeIndex = i;
                break;
            }
        }

        if (resourceTypeIndex != -1 && resourceTypeIndex + 1 < pathSegments.length
                && isResourceId(pathSegments[resourceTypeIndex + 1])) {
            // There's a segment after the resource type, which should be the ID
            String resourceId = pathSegments[resourceTypeIndex + 1];

            return new UrlInfo(true, resourceId, actualResourceType, pathSegments, originalUrl);
        }

        // Default to list if we can't find a specific ID
        return new UrlInfo(false, null, resourceType, pathSegments, originalUrl);
    }

    /**
     * Determines the resource type from the path segments
     */
    private static String getResourceTypeFromPath(String[] pathSegments) {
        // Look for known resource types in the path
        for (int i = pathSegments.length - 1; i >= 0; i--) {
            String segment = pathSegments[i];
            if (segment.equals("programs") ||
                    segment.equals("workouts") ||
                    segment.equals("products") ||
                    segment.equals("plans") ||
                    segment.equals("recipes")) {
                return segment;
            }
        }
        return getResourceTypeForList(pathSegments);
    }


}
