/*
 * Sends browse requests for workout templates, exercises, workouts, programs, products, generic
 * item lists and workout unlocking over Retrofit, and hands each answer to a listener supplied by
 * the caller. A public method stores its listener in a field, gets a client from mRestCore and
 * creates a RestApiBrowseMapping proxy. It then builds a Call, often after assembling a url with
 * NetworkUtils, and passes it to onAsyncResponse or onSyncResponse with a ResponseInterface. That
 * interface forwards a result to onResult and turns both failure kinds into a GenericException for
 * onFailure. Most methods return the Call so the caller can cancel it.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.ContentReport;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.DataList;
import com.nornetia.model.Location;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.StatusError;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.exercise.ExercisesAutoCompleteList;
import com.nornetia.model.exercise.ExercisesList;
import com.nornetia.model.exercise.SetExerciseRequestParams;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.product.Product;
import com.nornetia.model.program.AddProgramRequestParams;
import com.nornetia.model.program.Program;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.program.SetProgramRequestParams;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.workout.UpdateWorkoutRequestParams;
import com.nornetia.model.workout.Workout;
import com.nornetia.model.workout.WorkoutCode;
import com.nornetia.model.workout.WorkoutPartsList;
import com.nornetia.model.workout.WorkoutTemplate;
import com.nornetia.model.workout.WorkoutTemplateRequestParams;
import com.nornetia.model.workout.WorkoutTemplatesList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBrowse;
import com.nornetia.network.RestCore;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Extends RestApiBaseRetrofit and takes mRestCore, isFirstPage, onAsyncResponse, onSyncResponse
 * and saveNetworkGetRequest from that hierarchy. Its only own state is one listener field for each
 * kind of request.
 */
public class RestApiBrowseRetrofit extends RestApiBaseRetrofit implements RestApiBrowse {
  
  //region Members
  
  private static final String TAG = LogUtils.makeLogTag(RestApiBrowseRetrofit.class);
  /**
   * Each listener field holds the listener from the latest call of its request method. The
   * response callbacks read the field when they fire, not the parameter. If a second request of
   * the same kind starts before the first one answers, the first answer also goes to the second
   * listener.
   */
  private OnAddWorkoutTemplateListener               mOnAddWorkoutTemplateListener;
  private OnUpdateWorkoutTemplateListener            mOnUpdateWorkoutTemplateListener;
  private OnDeleteWorkoutTemplateListener            mOnDeleteWorkoutTemplateListener;
  private OnGetWorkoutTemplatesListListener          mOnGetWorkoutTemplatesListener;
  /**
   * Shared by both getExercise overloads, so the overloads also share the latest listener.
   */
  private OnGetExerciseListener                      mOnGetExerciseListener;
  /**
   * Besides createExercise, addFile fails this listener when a picture file is absent and update
   * is false.
   */
  private OnCreateExerciseListener                   mOnCreateExerciseListener;
  /**
   * Besides updateExercise, addFile fails this listener when a picture file is absent and update
   * is true.
   */
  private OnUpdateExerciseListener                   mOnUpdateExerciseListener;
  private OnDeleteExerciseListener                   mOnDeleteExerciseListener;
  /**
   * Shared by the plain, favorite, mine and recent exercise lists and by
   * getAlternativeExercisesList, which all send through the same private sender.
   */
  private OnGetExercisesListListener                 mOnGetExercisesListListener;
  private OnGetExercisessAutoCompleteListListener    mOnGetExercisessAutoCompleteListListener;
  private OnResetExerciseRecordsListener             mOnResetExerciseRecordsListener;
  private OnAddFavoriteExerciseListener              mOnAddFavoriteExerciseListener;
  private OnRemoveFavoriteExerciseListener           mOnRemoveFavoriteExerciseListener;
  private OnCloneExerciseListener                    mOnCloneExerciseListener;
  private OnGetWorkoutListener                       mOnGetWorkoutListener;
  private OnGetWorkoutPartsListener                  mOnGetWorkoutPartsListener;
  private OnSetWorkoutListener                       mOnSetWorkoutListener;
  private OnDeleteWorkoutListener                    mOnDeleteWorkoutListener;
  private OnAddFavoriteWorkoutListener               mOnAddFavoriteWorkoutListener;
  private OnRemoveFavoriteWorkoutListener            mOnRemoveFavoriteWorkoutListener;
  private OnReportWorkoutListener                    mOnReportWorkoutListener;
  private OnAddProgramListener                       mOnAddProgramListener;
  private OnUpdateProgramListener                    mOnUpdateProgramListener;
  private OnDeleteProgramListener                    mOnDeleteProgramListener;
  private OnGetProgramListener                       mOnGetProgramListener;
  private OnAddFavoriteProgramListener               mOnAddFavoriteProgramListener;
  private OnRemoveFavoriteProgramListener            mOnRemoveFavoriteProgramListener;
  private OnGetProductListener                       mOnGetProductListener;
  private OnUnlockWorkoutListener                    mOnUnlockWorkoutListener;
  /**
   * Set only by the private getGenericItemsList, which all three public overloads reach.
   */
  private OnGetGenericItemsListListener              mOnGetGenericItemsListListener;
  
  //endregion
  
  public RestApiBrowseRetrofit(RestCore core) {
    // Passes core on to RestApiBaseRetrofit. No listener is set here, so each listener field stays
    // null until its request method first runs.
    super(core);
  }
  
  
  //region Browse
  
  //region Generic
  
  @Override
  public Call getGenericItemsList(
      OnGetGenericItemsListListener listener, String url, Location location, String filterId,
      boolean preview, long userId) {
    // Location overload. It forwards filterId, location and preview, and passes null for
    // parameters, fixedParameters, filterType and dataRangeFormat.
    return getGenericItemsList(listener, url, null, null, filterId, null, location, preview, null, userId);
  }
  
  /**
   * Same as the location overload but also forwards filterType and dataRangeFormat. Parameters and
   * fixedParameters are still null.
   */
  @Override
  public Call getGenericItemsList(
      OnGetGenericItemsListListener listener, String url, Location location, String filterId,
      String filterType, boolean preview, String dataRangeFormat, long userId) {
    return getGenericItemsList(listener, url, null, null, filterId, filterType, location, preview, dataRangeFormat, userId);
  }
  
  /**
   * Parameter-list overload. It forwards parameters, fixedParameters and filterId, with no
   * location, no filter type, no date range format and preview always false.
   */
  @Override
  public Call getGenericItemsList(
      OnGetGenericItemsListListener listener, String url, List<UrlParameter> parameters,
      String fixedParameters, String filterId, long userId) {
    return getGenericItemsList(listener, url, parameters, fixedParameters, filterId, null, null, false, null, userId);
  }
  
  /**
   * Builds the final url and sends it. The url is changed only when isFirstPage(url, false)
   * returns true. Otherwise it goes out exactly as given, and the filter, location, preview and
   * parameter arguments have no effect.
   */
  private Call getGenericItemsList(
      OnGetGenericItemsListListener listener, String url, List<UrlParameter> parameters,
      String fixedParameters, String filterId, String filterType, Location location, boolean preview,
      String dataRangeFormat, long userId) {
    this.mOnGetGenericItemsListListener = listener;
    // The client is requested with -1L and userId, and the same pair is used again when the
    // response is dispatched below.
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    if (isFirstPage(url, false)) {
      // fixedParameters is joined by plain string concatenation, before any formatUrlParameters
      // call, so it must already carry its own separator. For example, "/items" with "?sort=new"
      // becomes "/items?sort=new", and that string is then handed on for filter_id.
      if (!TextUtils.isEmpty(fixedParameters)) {
        url += fixedParameters;
      }
      if (!TextUtils.isEmpty(filterId)) {
        // Keys are handed to formatUrlParameters in a fixed order: filter_id, filter_type,
        // user_data_range_format, location, type, then the caller's parameters. Each optional key
        // is skipped when its value is empty or null.
        url = NetworkUtils.formatUrlParameters(url, "filter_id", filterId);
      }
      if (!TextUtils.isEmpty(filterType)) {
        url = NetworkUtils.formatUrlParameters(url, "filter_type", filterType);
      }
      if (!TextUtils.isEmpty(dataRangeFormat)) {
        url = NetworkUtils.formatUrlParameters(url, "user_data_range_format", dataRangeFormat);
      }
      if (location != null) {
        // The location goes as a two-element double array, with latitude first and longitude
        // second.
        url = NetworkUtils.formatUrlParameters(url, "location"
            , new double[]{location.lat, location.lng});
      }
      // When preview is false, this step adds no type key at all.
      if (preview) {
        url = NetworkUtils.formatUrlParameters(url, "type", "preview");
      }
      // The caller's list is applied after every key above. On the parameter-less overloads it is
      // null and is passed to formatUrlParameters as null.
      url = NetworkUtils.formatUrlParameters(url, parameters);
    }
    final Call<GenericItemsList> call = requestClass.getGenericItemsList(url);
    // Logged at debug level after every parameter is applied, so the log shows the exact url that
    // is sent.
    LogUtils.LOGD(TAG, "Generic list url=" + url);
    onAsyncResponse(call, mRestCore.getClient(-1L, userId), new ResponseInterface<GenericItemsList>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, GenericItemsList result) {
        Call c = call;
        // Every callback of this read first checks the Call, so once it is cancelled no success
        // and neither failure reaches the listener.
        if (c != null && !c.isCanceled()) {
          // A list with no listType is marked SIMPLE before the listener sees it. A null result is
          // passed on as null and gets no default.
          if (result != null && result.listType == null) {
            result.listType = DataList.ListType.SIMPLE;
          }
          mOnGetGenericItemsListListener.onResult(pagination, result);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetGenericItemsListListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetGenericItemsListListener.onFailure(new GenericException(t));
        }
      }
    });
    // Returned so the caller can cancel it. Cancelling before the answer arrives suppresses all
    // three callbacks above.
    return call;
  }
  
  
  //endregion
  
  //region Workout unlock
  
  @Override
  public Call unlockWorkout(OnUnlockWorkoutListener listener, long workoutId, String authKey, boolean sync) {
    // The listener is stored before the call is built, and both dispatch branches below read this
    // field.
    mOnUnlockWorkoutListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // authKey travels as a WorkoutCode request object, alongside workoutId.
    final Call<Void> call = requestClass.unlockWorkout(workoutId, new WorkoutCode(authKey));
    // sync picks onSyncResponse instead of onAsyncResponse. The result mapping is the same in both
    // branches, and neither branch checks for cancellation.
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Void result) {
          // Only status 204 counts as success. Any other status that reaches onSuccessful, such as
          // 200, is reported as ResultCode.ERROR through onResult, not through onFailure.
          mOnUnlockWorkoutListener.onResult(status == 204 ?
              RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          // Server-side failures keep their status inside the GenericException, so the listener
          // can tell them from transport errors.
          mOnUnlockWorkoutListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnUnlockWorkoutListener.onFailure(new GenericException(t));
        }
      });
    } else {
      // The synchronous branch uses the same listener field and the same 204 rule as the
      // asynchronous one.
      onSyncResponse(call, new ResponseInterface<Void>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Void result) {
          mOnUnlockWorkoutListener.onResult(status == 204 ?
              RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnUnlockWorkoutListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnUnlockWorkoutListener.onFailure(new GenericException(t));
        }
      });
    }
    // The Call is returned in both modes.
    return call;
  }
  
  //endregion
  
  //region Workout templates
  
  @Override
  public Call getWorkoutTemplatesList(OnGetWorkoutTemplatesListListener listener, String url,
      boolean mine, boolean recent, TrainingPartType type, List<UrlParameter> parameters, String search) {
    
    this.mOnGetWorkoutTemplatesListener = listener;
    // type must not be null, because type.getService() is used here and again in the switch, and a
    // switch on a null enum throws NullPointerException. With no url, the base url is built from
    // workouts and templates plus the kind's service name.
    if (TextUtils.isEmpty(url)) {
      url = NetworkUtils.getBaseServerUrl("workouts", new String[]{"templates", type.getService()});
    }
    // Query keys are added only when isFirstPage(url) returns true. Any other url is sent
    // unchanged, and mine, recent, search and parameters are ignored for it.
    if (isFirstPage(url)) {
      // mine and recent each add a type key. When both are true, both go to formatUrlParameters,
      // mine first and recent second.
      if (mine) {
        url = NetworkUtils.formatUrlParameters(url, "type", "mine");
      }
      if (recent) {
        url = NetworkUtils.formatUrlParameters(url, "type", "recent");
      }
      // A non-empty search is sent under the key keyword.
      if (!TextUtils.isEmpty(search)) {
        url = NetworkUtils.formatUrlParameters(url, "keyword", search);
      }
      // The caller's parameters are applied last, after type and keyword.
      url = NetworkUtils.formatUrlParameters(url, parameters);
    }
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // Each of the four template kinds has its own mapping method for the same url. Any other
    // TrainingPartType returns null without creating or sending a request, and the listener is
    // never called.
    switch (type) {
      case WOD:
        return getWorkoutTemplatesList(requestClass.getWorkoutTemplatesWodList(url));
      case WARMUP:
        return getWorkoutTemplatesList(requestClass.getWorkoutTemplatesWarmupList(url));
      case COOLDOWN:
        return getWorkoutTemplatesList(requestClass.getWorkoutTemplatesCoolDownList(url));
      case STRENGTH:
        return getWorkoutTemplatesList(requestClass.getWorkoutTemplatesStrengthList(url));
      default:
        return null;
    }
  }
  
  /**
   * Shared sender for the four template-list calls. It registers the response handler and returns
   * the same Call. The raw Call type lets this one helper take the result of any of the four
   * mapping methods.
   */
  private Call getWorkoutTemplatesList(Call call) {
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<WorkoutTemplatesList>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, WorkoutTemplatesList workoutTemplatesList) {
        Call c = call;
        // A cancelled list call delivers nothing to the listener.
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutTemplatesListener.onResult(pagination, workoutTemplatesList);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutTemplatesListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutTemplatesListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }
  
  @Override
  public Call addWorkoutTemplate(OnAddWorkoutTemplateListener listener, WorkoutTemplate workout
      , TrainingPartType type) {
    this.mOnAddWorkoutTemplateListener = listener;
    // type.getService() is called before the switch, so a null type fails here. The url carries no
    // id, unlike update and delete.
    final String url = NetworkUtils.getBaseServerUrl("workouts",
        new String[]{"templates", type.getService()});
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // The template is wrapped once, and the same request object goes to whichever kind-specific
    // method the switch picks.
    final WorkoutTemplateRequestParams wp = new WorkoutTemplateRequestParams(workout);
    // WOD, WARMUP, COOLDOWN and STRENGTH each have their own add method. Other kinds return null
    // and send nothing.
    switch (type) {
      case WOD:
        return addWorkoutTemplate(requestClass.addWorkoutTemplateWod(url, wp));
      case WARMUP:
        return addWorkoutTemplate(requestClass.addWorkoutTemplateWarmup(url, wp));
      case COOLDOWN:
        return addWorkoutTemplate(requestClass.addWorkoutTemplateCoolDown(url, wp));
      case STRENGTH:
        return addWorkoutTemplate(requestClass.addWorkoutTemplateStrength(url, wp));
      default:
        return null;
    }
  }
  
  /**
   * Sender for the four add variants. It has no isCanceled check, so whatever onAsyncResponse
   * reports reaches the listener even after cancellation.
   */
  private Call addWorkoutTemplate(Call call) {
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<WorkoutTemplate>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, WorkoutTemplate workoutTemplate) {
        mOnAddWorkoutTemplateListener.onResult(workoutTemplate);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnAddWorkoutTemplateListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnAddWorkoutTemplateListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call updateWorkoutTemplate(OnUpdateWorkoutTemplateListener listener, long workoutId, WorkoutTemplate workout
      , TrainingPartType type) {
    this.mOnUpdateWorkoutTemplateListener = listener;
    // workoutId is passed as the last segment, after templates and the kind's service name.
    final String url = NetworkUtils.getBaseServerUrl("workouts",
        new String[]{"templates", type.getService(), Long.toString(workoutId)});
    final WorkoutTemplateRequestParams wp = new WorkoutTemplateRequestParams(workout);
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // As with add, each kind maps to its own update method, and any other kind returns null
    // without a request.
    switch (type) {
      case WOD:
        return updateWorkoutTemplate(requestClass.updateWorkoutTemplateWod(url, wp));
      case WARMUP:
        return updateWorkoutTemplate(requestClass.updateWorkoutTemplateWarmup(url, wp));
      case COOLDOWN:
        return updateWorkoutTemplate(requestClass.updateWorkoutTemplateCoolDown(url, wp));
      case STRENGTH:
        return updateWorkoutTemplate(requestClass.updateWorkoutTemplateStrength(url, wp));
      default:
        return null;
    }
  }
  
  /**
   * Sender for the four update variants. Like the add sender, it forwards results without a
   * cancellation check.
   */
  private Call updateWorkoutTemplate(Call call) {
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<WorkoutTemplate>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, WorkoutTemplate workoutTemplate) {
        mOnUpdateWorkoutTemplateListener.onResult(workoutTemplate);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnUpdateWorkoutTemplateListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnUpdateWorkoutTemplateListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call deleteWorkoutTemplate(OnDeleteWorkoutTemplateListener listener, long workoutId,
      TrainingPartType type) {
    this.mOnDeleteWorkoutTemplateListener = listener;
    // The kind only selects a url segment here. A single mapping method serves all kinds, so there
    // is no switch and no kind returns null.
    final String url = NetworkUtils.getBaseServerUrl("workouts",
        new String[]{"templates", type.getService(), Long.toString(workoutId)});
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.deleteWorkoutTemplate(url);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        // 204 means deleted. Any other status that reaches onSuccessful is reported as ERROR.
        mOnDeleteWorkoutTemplateListener.onResult(status == 204 ?
            RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnDeleteWorkoutTemplateListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnDeleteWorkoutTemplateListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  //endregion
  
  //region Exercises
  
  @Override
  public Call getExercise(
      OnGetExerciseListener listener, long exerciseId, boolean admin, boolean sync) {
    this.mOnGetExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // admin selects getExerciseAdmin over getExercise. In this overload both take only the id.
    final Call<Exercise> call = admin ? requestClass.getExerciseAdmin(exerciseId) :
        requestClass.getExercise(exerciseId);
    // Unlike the overload that takes a query, this one does not check isCanceled in either branch.
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnGetExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnGetExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnGetExerciseListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          // The synchronous branch reports to the same listener field with the same result.
          mOnGetExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnGetExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnGetExerciseListener.onFailure(new GenericException(t));
        }
      });
    }
    // Returned in both modes.
    return call;
  }
  
  @Override
  public Call createExercise(
      OnCreateExerciseListener listener, SetExerciseRequestParams params, boolean sync) {
    // params is sent as given. This method builds no multipart part.
    this.mOnCreateExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Exercise> call = requestClass.createExercise(params);
    // sync chooses the dispatch helper, and both branches forward the created Exercise unchanged.
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnCreateExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnCreateExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnCreateExerciseListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnCreateExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnCreateExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnCreateExerciseListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  @Override
  public Call deleteExercise(OnDeleteExerciseListener listener, long exerciseId, boolean sync) {
    // The result follows the 204 rule in both branches. For example, a 200 answer gives ERROR.
    this.mOnDeleteExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.deleteExercise(exerciseId);
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Void result) {
          mOnDeleteExerciseListener.onResult(status == 204 ?
              RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnDeleteExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnDeleteExerciseListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Void>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Void result) {
          mOnDeleteExerciseListener.onResult(status == 204 ?
              RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnDeleteExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnDeleteExerciseListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  @Override
  public Call updateExercise(OnUpdateExerciseListener listener, long exerciseId,
      SetExerciseRequestParams params, boolean sync) {
    // Same flow as createExercise, with exerciseId naming the exercise to change. The updated
    // Exercise goes to onResult.
    this.mOnUpdateExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Exercise> call = requestClass.updateExercise(exerciseId, params);
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnUpdateExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnUpdateExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnUpdateExerciseListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnUpdateExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnUpdateExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnUpdateExerciseListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  /**
   * Builds a multipart image part from the photo editor's output file, using the file's own name
   * under the form field key. It returns null when the path is empty or the file does not exist.
   * In the second case it also fails the update or create listener, chosen by update, with code
   * 65535 and the path in the message.
   */
  private MultipartBody.Part addFile(PhotoEditor photoEditor, String key, boolean update) {
    // An empty or null outputFilePath returns null without notifying any listener. photoEditor
    // itself must not be null.
    if (!TextUtils.isEmpty(photoEditor.outputFilePath)) {
      File file = new File(photoEditor.outputFilePath);
      if (file.exists()) {
        // The media type is always image/jpeg, whatever the file's actual format.
        RequestBody requestFile =
            RequestBody.create(MediaType.parse("image/jpeg"), file);
        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
      } else if (update) {
        mOnUpdateExerciseListener.onFailure(new GenericException(65535,
            new Exception("Picture not found: " + photoEditor.outputFilePath)));
      } else {
        mOnCreateExerciseListener.onFailure(new GenericException(65535,
            new Exception("Picture not found: " + photoEditor.outputFilePath)));
      }
    }
    return null;
  }
  
  @Override
  public Call cloneExercise(OnCloneExerciseListener listener, long exerciseId, boolean sync) {
    // Cloning takes only the source id, and the copy comes back as an Exercise through onResult.
    this.mOnCloneExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Exercise> call = requestClass.cloneExercise(exerciseId);
    // Both branches forward results without a cancellation check.
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnCloneExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnCloneExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnCloneExerciseListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          mOnCloneExerciseListener.onResult(exercise);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnCloneExerciseListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnCloneExerciseListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  @Override
  public Call getExercisesAutoCompleteList(OnGetExercisessAutoCompleteListListener listener,
      String url, String keyword) {
    this.mOnGetExercisessAutoCompleteListListener = listener;
    // A non-empty url is sent unchanged and keyword is ignored. Only an empty url builds the
    // exercises mentions url with keyword as input.
    if (TextUtils.isEmpty(url)) {
      url = NetworkUtils.getBaseServerUrl("exercises", "mentions");
      // keyword is passed even when empty or null, since nothing here checks it.
      url = NetworkUtils.formatUrlParameters(url, "input", keyword);
    }
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<ExercisesAutoCompleteList> call = requestClass.getExercisesAutoCompleteList(url);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ExercisesAutoCompleteList>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, ExercisesAutoCompleteList result) {
        Call c = call;
        // Autocomplete answers for a cancelled call are dropped, on success and on both failure
        // paths.
        if (c != null && !c.isCanceled()) {
          mOnGetExercisessAutoCompleteListListener.onResult(pagination, result);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetExercisessAutoCompleteListListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetExercisessAutoCompleteListListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }
  
  //endregion
  
  //region Exercise lists
  
  @Override
  public Call getExercisesList(OnGetExercisesListListener listener, String url,
      List<UrlParameter> parameters, String search) {
    // Plain list: the null type adds no type key.
    return getExercisesList(listener, url, parameters, search, null);
  }
  
  @Override
  public Call getFavoriteExercisesList(OnGetExercisesListListener listener,
      String url, List<UrlParameter> parameters, String search) {
    // The favorite, mine and recent lists differ only in the type value handed to the shared
    // builder.
    return getExercisesList(listener, url, parameters, search, "favorite");
  }
  
  @Override
  public Call getMineExercisesList(OnGetExercisesListListener listener,
      String url, List<UrlParameter> parameters, String search) {
    return getExercisesList(listener, url, parameters, search, "mine");
  }
  
  @Override
  public Call getRecentExercisesList(OnGetExercisesListListener listener,
      String url, List<UrlParameter> parameters, String search) {
    return getExercisesList(listener, url, parameters, search, "recent");
  }
  
  /**
   * An empty url starts from the exercises base. For a first-page url, keys are added in this
   * order: the caller's parameters, type, then, for a non-empty search, a search path segment
   * followed by input.
   */
  private Call getExercisesList(OnGetExercisesListListener listener, String url,
      List<UrlParameter> parameters, String search, String type) {
    this.mOnGetExercisesListListener = listener;
    if (TextUtils.isEmpty(url)) {
      url = NetworkUtils.getBaseServerUrl("exercises");
    }
    if (isFirstPage(url)) {
      url = NetworkUtils.formatUrlParameters(url, parameters);
      if (!TextUtils.isEmpty(type)) {
        url = NetworkUtils.formatUrlParameters(url, "type", type);
      }
      if (!TextUtils.isEmpty(search)) {
        // With a search term, the url first gains the search segment and only then input. For
        // example, "squat" goes through formatUrlPath(url, "search") and then formatUrlParameters
        // with input=squat.
        url = NetworkUtils.formatUrlPath(url, "search");
        url = NetworkUtils.formatUrlParameters(url, "input", search);
      }
    }
    // The finished url goes to the shared sender, which uses the listener stored just above.
    return getExercisesList(url);
  }
  
  /**
   * Sender shared by every exercise-list request, including the alternatives list. It reports to
   * mOnGetExercisesListListener and skips all callbacks once the call is cancelled.
   */
  private Call getExercisesList(String url) {
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<ExercisesList> call = requestClass.getExercisesList(url);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ExercisesList>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, ExercisesList result) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetExercisesListListener.onResult(pagination, result);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetExercisesListListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetExercisesListListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }
  
  @Override
  public Call getAlternativeExercisesList(OnGetExercisesListListener listener, String url,
      long exerciseId) {
    // Stores its listener in the same field as the other exercise lists, so this request and a
    // pending exercise list share one listener.
    this.mOnGetExercisesListListener = listener;
    if (TextUtils.isEmpty(url)) {
      // The id is placed between exercises and alternatives. A given url goes straight to the
      // sender without first-page handling.
      url = NetworkUtils.getBaseServerUrl("exercises", exerciseId, new String[]{"alternatives"});
    }
    return getExercisesList(url);
  }
  
  @Override
  public Call getExercise(OnGetExerciseListener listener, long exerciseId, String query,
      boolean admin, boolean sync) {
    // Writes the same listener field as the id-only getExercise overload.
    this.mOnGetExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    Call<Exercise> call;
    if (admin) {
      // A non-empty query selects the two-argument mapping methods. An empty or null query falls
      // back to the id-only calls, the same ones the other overload makes.
      call = !TextUtils.isEmpty(query) ? requestClass.getExerciseAdmin(exerciseId, query) :
          requestClass.getExerciseAdmin(exerciseId);
    } else {
      call = !TextUtils.isEmpty(query) ? requestClass.getExercise(exerciseId, query) :
          requestClass.getExercise(exerciseId);
    }
    
    // Unlike the id-only overload, both branches here drop every callback once the call is
    // cancelled.
    if (!sync) {
      // c refers to the same Call object as call and is used for the cancellation checks.
      final Call c = call;
      onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          if (c != null && !c.isCanceled()) {
            mOnGetExerciseListener.onResult(exercise);
          }
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          if (c != null && !c.isCanceled()) {
            mOnGetExerciseListener.onFailure(new GenericException(status, error));
          }
        }
        
        @Override
        public void onFailure(Throwable t) {
          if (c != null && !c.isCanceled()) {
            mOnGetExerciseListener.onFailure(new GenericException(t));
          }
        }
      });
    } else {
      final Call c = call;
      onSyncResponse(call, new ResponseInterface<Exercise>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Exercise exercise) {
          if (c != null && !c.isCanceled()) {
            mOnGetExerciseListener.onResult(exercise);
          }
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          if (c != null && !c.isCanceled()) {
            mOnGetExerciseListener.onFailure(new GenericException(status, error));
          }
        }
        
        @Override
        public void onFailure(Throwable t) {
          if (c != null && !c.isCanceled()) {
            mOnGetExerciseListener.onFailure(new GenericException(t));
          }
        }
      });
    }
    return call;
  }
  
  @Override
  public Call resetExerciseRecords(OnResetExerciseRecordsListener listener, long exerciseId
      , String type) {
    // type is passed to the mapping as given, next to exerciseId. This request is always
    // asynchronous.
    this.mOnResetExerciseRecordsListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.resetExerciseRecords(exerciseId, type);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        // 204 gives SUCCESS. Any other status that reaches onSuccessful gives ERROR.
        mOnResetExerciseRecordsListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnResetExerciseRecordsListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnResetExerciseRecordsListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call addFavoriteExercise(OnAddFavoriteExerciseListener listener, long exerciseId) {
    this.mOnAddFavoriteExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.addFavoriteExercise(exerciseId);
    // Favoriting always goes through onSyncResponse. There is no sync flag, and the Call is still
    // returned.
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        mOnAddFavoriteExerciseListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnAddFavoriteExerciseListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnAddFavoriteExerciseListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call removeFavoriteExercise(OnRemoveFavoriteExerciseListener listener, long exerciseId) {
    this.mOnRemoveFavoriteExerciseListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.removeFavoriteExercise(exerciseId);
    // Mirrors addFavoriteExercise with the remove mapping, also through onSyncResponse and with
    // the same 204 rule.
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        mOnRemoveFavoriteExerciseListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnRemoveFavoriteExerciseListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnRemoveFavoriteExerciseListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  //endregion
  
  //region Workouts
  
  @Override
  public Call getWorkout(OnGetWorkoutListener listener, long exerciseId, String query) {
    this.mOnGetWorkoutListener = listener;
    // A non-empty query is used as the whole url instead of the built one. Otherwise exerciseId is
    // placed after workouts; for example, 42 gives the segments workouts and 42.
    String url = !TextUtils.isEmpty(query) ? query : NetworkUtils.getBaseServerUrl(
        "workouts", exerciseId);
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    final Call<Workout> call = requestClass.getWorkout(url);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Workout>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Workout workout) {
        Call c = call;
        // A cancelled workout read delivers nothing.
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutListener.onResult(workout);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }
  
  @Override
  public Call getWorkoutPartsList(OnGetWorkoutPartsListener listener,
      long day, long workoutId, long userId) {
    this.mOnGetWorkoutPartsListener = listener;
    
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    // Only workoutId goes into the request. The client is the one obtained with -1L and userId.
    final Call<WorkoutPartsList> call = requestClass.getWorkoutPartsList(workoutId);
    // saveNetworkGetRequest receives the call before onSyncResponse is invoked.
    saveNetworkGetRequest(call);
    // Sent through onSyncResponse, but with cancellation checks on every path like the
    // asynchronous reads.
    onSyncResponse(call, new ResponseInterface<WorkoutPartsList>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, WorkoutPartsList workoutPartsList) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutPartsListener.onResult(workoutPartsList);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutPartsListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetWorkoutPartsListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }
  
  @Override
  public Call setWorkout(OnSetWorkoutListener listener, long workoutId, String name, long userId) {
    final UpdateWorkoutRequestParams params = new UpdateWorkoutRequestParams();
    // Only name is set. Every other field of UpdateWorkoutRequestParams keeps what its no-argument
    // constructor gives.
    params.name = name;
    mOnSetWorkoutListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Workout> call = requestClass.setWorkout(workoutId, params);
    // Asynchronous only. There is no cancellation check, so the listener receives whatever
    // onAsyncResponse reports.
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Workout>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Workout workout) {
        mOnSetWorkoutListener.onResult(workout);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnSetWorkoutListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnSetWorkoutListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call deleteWorkout(OnDeleteWorkoutListener listener, long workoutId, long userId) {
    mOnDeleteWorkoutListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.deleteWorkout(workoutId);
    // Both the request and the response dispatch use the client for -1L and userId.
    onAsyncResponse(call, mRestCore.getClient(-1L, userId), new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        // A deleted workout is reported only for 204. For example, a 200 reply still yields ERROR.
        mOnDeleteWorkoutListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnDeleteWorkoutListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnDeleteWorkoutListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call addFavoriteWorkout(OnAddFavoriteWorkoutListener listener, long workoutId
      , long userId) {
    mOnAddFavoriteWorkoutListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.addFavoriteWorkout(workoutId);
    // Runs through onSyncResponse, with userId choosing the client the request is built on.
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        mOnAddFavoriteWorkoutListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnAddFavoriteWorkoutListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnAddFavoriteWorkoutListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call removeFavoriteWorkout(OnRemoveFavoriteWorkoutListener listener, long workoutId
      , long userId) {
    mOnRemoveFavoriteWorkoutListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.removeFavoriteWorkout(workoutId);
    // Same as addFavoriteWorkout, with the remove mapping and the same 204 rule.
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        mOnRemoveFavoriteWorkoutListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnRemoveFavoriteWorkoutListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnRemoveFavoriteWorkoutListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call reportWorkout(OnReportWorkoutListener listener, long workoutId, ContentReportReason reason) {
    this.mOnReportWorkoutListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // reason is wrapped in a ContentReport body for workoutId. The default client is used.
    final Call<Void> call = requestClass.reportWorkout(workoutId, new ContentReport(reason));
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        // 204 gives SUCCESS. Any other status that reaches onSuccessful gives ERROR.
        mOnReportWorkoutListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnReportWorkoutListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnReportWorkoutListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  //endregion
  
  //region Programs
  
  @Override
  public Call addProgram(OnAddProgramListener listener, AddProgramRequestParams params, boolean sync,
      long userId) {
    mOnAddProgramListener = listener;
    // An empty days list is replaced by null on the caller's own params object, so the caller also
    // sees null there afterwards. A null or non-empty list is left alone.
    if (params.days != null && params.days.size() == 0) {
      params.days = null;
    }
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    // The answer is parsed as a ProgramPreview, not a full Program.
    final Call<ProgramPreview> call = requestClass.addProgram(params);
    // Both branches notify the listener without a cancellation check.
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(-1L, userId), new ResponseInterface<ProgramPreview>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, ProgramPreview program) {
          mOnAddProgramListener.onResult(program);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnAddProgramListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnAddProgramListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<ProgramPreview>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, ProgramPreview program) {
          mOnAddProgramListener.onResult(program);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnAddProgramListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnAddProgramListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  @Override
  public Call deleteProgram(OnDeleteProgramListener listener, long programId, boolean sync,
      long userId) {
    mOnDeleteProgramListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.deleteProgram(programId);
    // sync chooses the dispatch helper. Success still requires status 204 in both branches.
    if (!sync) {
      onAsyncResponse(call, mRestCore.getClient(-1L, userId), new ResponseInterface<Void>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Void result) {
          mOnDeleteProgramListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
              RestApiBase.ResultCode.ERROR);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnDeleteProgramListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnDeleteProgramListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Void>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Void result) {
          mOnDeleteProgramListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
              RestApiBase.ResultCode.ERROR);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnDeleteProgramListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnDeleteProgramListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  @Override
  public Call updateProgram(OnUpdateProgramListener listener, long programId, String notes,
      long userId) {
    // Notes-only overload: state stays null and the request is always asynchronous.
    return updateProgram(listener, programId, null, notes, false, userId);
  }
  
  @Override
  public Call updateProgram(OnUpdateProgramListener listener, long programId, ContentState state
      , boolean sync, long userId) {
    // State-only overload: notes stays null and the caller chooses sync.
    return updateProgram(listener, programId, state, null, sync, userId);
  }
  
  private Call updateProgram(OnUpdateProgramListener listener, long programId, ContentState state
      , String notes, boolean sync, long userId) {
    this.mOnUpdateProgramListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    // A fresh params object is built on each call. Both fields are assigned, so whichever field
    // the overload does not change is sent as null.
    SetProgramRequestParams params = new SetProgramRequestParams();
    params.state = state;
    params.notes = notes;
    final Call<Program> call = requestClass.updateProgram(programId, params);
    if (!sync) {
      // The same userId client is passed to onAsyncResponse as the one used to build the request.
      onAsyncResponse(call, mRestCore.getClient(-1L, userId), new ResponseInterface<Program>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Program program) {
          mOnUpdateProgramListener.onResult(program);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnUpdateProgramListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnUpdateProgramListener.onFailure(new GenericException(t));
        }
      });
    } else {
      onSyncResponse(call, new ResponseInterface<Program>() {
        @Override
        public void onSuccessful(int status, Pagination pagination, Program program) {
          mOnUpdateProgramListener.onResult(program);
        }
        
        @Override
        public void onFailure(int status, StatusError error) {
          mOnUpdateProgramListener.onFailure(new GenericException(status, error));
        }
        
        @Override
        public void onFailure(Throwable t) {
          mOnUpdateProgramListener.onFailure(new GenericException(t));
        }
      });
    }
    return call;
  }
  
  @Override
  public Call getProgram(OnGetProgramListener listener, long programId, String url, long userId) {
    this.mOnGetProgramListener = listener;
    // The client here is built for userId.
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    if (TextUtils.isEmpty(url)) {
      // userId -1 reads the program from the public "programs" path. Any other value reads it from
      // "users/me/programs" through that user's client.
      if (userId == -1) {
        url = NetworkUtils.getBaseServerUrl("programs", programId);
      } else {
        url = NetworkUtils.getBaseServerUrl("users",
            new String[]{"me", "programs", Long.toString(programId)});
      }
    }
    // A non-empty url skips the path choice above and is fetched as given, through the userId
    // client.
    final Call<Program> call = requestClass.getProgram(url);
    onAsyncResponse(call, mRestCore.getClient(-1L, userId), new ResponseInterface<Program>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Program program) {
        Call c = call;
        // A cancelled program read delivers nothing.
        if (c != null && !c.isCanceled()) {
          mOnGetProgramListener.onResult(program);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetProgramListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetProgramListener.onFailure(new GenericException(t));
        }
      }
    });
    return call;
  }
  
  @Override
  public Call addFavoriteProgram(OnAddFavoriteProgramListener listener, long programId, long userId) {
    this.mOnAddFavoriteProgramListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.addFavoriteProgram(programId);
    // Synchronous dispatch, with the request built on the client for -1L and userId.
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        mOnAddFavoriteProgramListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnAddFavoriteProgramListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnAddFavoriteProgramListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  @Override
  public Call removeFavoriteProgram(OnRemoveFavoriteProgramListener listener, long programId,
      long userId) {
    this.mOnRemoveFavoriteProgramListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient(-1L, userId)
        .create(RestApiBrowseMapping.class);
    final Call<Void> call = requestClass.removeFavoriteProgram(programId);
    // Mirrors addFavoriteProgram with the remove mapping, the same client choice and the same 204
    // rule.
    onSyncResponse(call, new ResponseInterface<Void>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Void result) {
        mOnRemoveFavoriteProgramListener.onResult(status == 204 ? RestApiBase.ResultCode.SUCCESS :
            RestApiBase.ResultCode.ERROR);
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        mOnRemoveFavoriteProgramListener.onFailure(new GenericException(status, error));
      }
      
      @Override
      public void onFailure(Throwable t) {
        mOnRemoveFavoriteProgramListener.onFailure(new GenericException(t));
      }
    });
    return call;
  }
  
  //endregion
  
  //region Products
  
  @Override
  public Call getProduct(OnGetProductListener listener, String authKey, long userId) {
    mOnGetProductListener = listener;
    final RestApiBrowseMapping requestClass = mRestCore.getClient().create(RestApiBrowseMapping.class);
    // authKey is the only request argument, and the product is fetched with the argument-less
    // client.
    final Call<Product> call = requestClass.getProduct(authKey);
    onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Product>() {
      @Override
      public void onSuccessful(int status, Pagination pagination, Product product) {
        Call c = call;
        // A cancelled product read delivers nothing, on success or on either failure.
        if (c != null && !c.isCanceled()) {
          mOnGetProductListener.onResult(product);
        }
      }
      
      @Override
      public void onFailure(int status, StatusError error) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetProductListener.onFailure(new GenericException(status, error));
        }
      }
      
      @Override
      public void onFailure(Throwable t) {
        Call c = call;
        if (c != null && !c.isCanceled()) {
          mOnGetProductListener.onFailure(new GenericException(t));
        }
      }
    });
    // Returned so the caller can cancel the product read.
    return call;
  }
  
  //endregion
  
  //endregion
  
}
