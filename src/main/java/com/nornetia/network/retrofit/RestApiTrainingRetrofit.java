/*
 * Each method builds a Call from RestApiTrainingMapping, wraps its listener in an anonymous
 * Response, passes both to send or sendGet, and returns the Call so the caller can cancel it.
 * Response drops every outcome once its Call is cancelled, and wraps server error statuses and
 * thrown failures into GenericException. send chooses blocking onSyncResponse or enqueued
 * onAsyncResponse from the sync flag, and sendGet first records blocking reads through
 * saveNetworkGetRequest. getMapping with no arguments serves definitions, elastic band changes and
 * reports. The two-argument form serves training data, with -1L instead of a time stamp for reads,
 * deletes, favorites, reorders and exercise replacement. Answers without a body are reduced to a
 * ResultCode by toResultCode.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.ContentReport;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.StatusError;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.model.calendar.CalendarDayTrainingsList;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.training.AddElasticBandRequestParams;
import com.nornetia.model.training.AddTrainingExerciseRequestParams;
import com.nornetia.model.training.AddTrainingPartRequestParams;
import com.nornetia.model.training.AddTrainingRequestParams;
import com.nornetia.model.training.ReorderTrainingExercisesRequestParams;
import com.nornetia.model.training.ReorderTrainingPartsRequestParams;
import com.nornetia.model.training.SetElasticBandRequestParams;
import com.nornetia.model.training.SetTrainingPartRequestParams;
import com.nornetia.model.training.SetTrainingRequestParams;
import com.nornetia.model.training.SetTrainingSetRequestParams;
import com.nornetia.model.training.SetType;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.Training;
import com.nornetia.model.training.TrainingDifficulty;
import com.nornetia.model.training.TrainingLocation;
import com.nornetia.model.training.TrainingPart;
import com.nornetia.model.training.TrainingPartType;
import com.nornetia.model.training.TrainingPartsList;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.NetworkUtils;

import org.joda.time.DateTime;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Retrofit-backed training endpoints on {@link RestApiTrainingMapping}. Calls made by jobs are
 * blocking and run on the job's thread; the lists shown by screens (day and calendar trainings,
 * elastic bands when not sync) and the actions started from screens (planning a workout,
 * reporting) are asynchronous. Changes go through a client that carries the request time stamp
 * and the target user.
 */
public class RestApiTrainingRetrofit extends RestApiBaseRetrofit implements RestApiTraining {

    /**
     * restCore supplies both the plain client and the client built for a time stamp and target
     * user. The base class keeps it as mRestCore, which every getMapping call reads.
     */
    public RestApiTrainingRetrofit(RestCore restCore) {
        super(restCore);
    }

    /**
     * A new mapping is created from the client on every call; nothing is cached in this class.
     */
    private RestApiTrainingMapping getMapping() {
        return mRestCore.getClient().create(RestApiTrainingMapping.class);
    }

    /**
     * Callers pass -1L as timestampRequest when a request has no time stamp, matching the negative
     * "none" value the interface describes. userTargetId is always forwarded as given.
     */
    private RestApiTrainingMapping getMapping(long timestampRequest, long userTargetId) {
        return mRestCore.getClient(timestampRequest, userTargetId).create(RestApiTrainingMapping.class);
    }

    /**
     * 200, 201 and 204 are the answers of a done change; any other success code is reported as
     * ERROR.
     */
    private static ResultCode toResultCode(int code) {
        // Example: deleteTraining answered with 204 gives SUCCESS, while an answer of 202 Accepted
        // gives ERROR.
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED
                || code == HttpURLConnection.HTTP_NO_CONTENT ? ResultCode.SUCCESS : ResultCode.ERROR;
    }

    /**
     * Receives one answer's value or failure; nothing is delivered once the call is cancelled.
     */
    private abstract static class Response<T> implements ResponseInterface<T> {

        /**
         * This is the same Call that send executes and returns. Checking it here ties delivery to
         * the caller cancelling that returned handle.
         */
        private final Call<T> mCall;

        Response(Call<T> call) {
            mCall = call;
        }

        /**
         * Subclasses get the raw status code so that endpoints without a body can map it through
         * toResultCode. Endpoints with a typed answer ignore the code and pagination.
         */
        abstract void onResult(int code, Pagination pagination, T value);

        /**
         * Receives server error statuses and thrown failures alike, already wrapped into one
         * exception type.
         */
        abstract void onError(GenericException exception);

        @Override
        public void onSuccessful(int code, Pagination pagination, T value) {
            // Cancellation is checked when the answer is delivered, not when it arrives. A cancel
            // that lands between the two still stops the listener from running.
            if (!mCall.isCanceled()) {
                onResult(code, pagination, value);
            }
        }

        @Override
        public void onFailure(int code, StatusError error) {
            // The server's status code and error body are kept together in the exception handed to
            // onError.
            if (!mCall.isCanceled()) {
                onError(new GenericException(code, error));
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // The Throwable overload covers failures that come without a status code. They are
            // wrapped the same way and suppressed after a cancel just the same.
            if (!mCall.isCanceled()) {
                onError(new GenericException(throwable));
            }
        }
    }

    /**
     * The same call is returned in both modes. With sync true the answer is handled inside
     * onSyncResponse on the caller's thread; with false it arrives later.
     */
    private <T> Call<T> send(Call<T> call, boolean sync, Response<T> response) {
        if (sync) {
            onSyncResponse(call, response);
        } else {
            // onAsyncResponse always gets the plain client from getClient(), whichever client
            // built the call.
            onAsyncResponse(call, mRestCore.getClient(), response);
        }
        return call;
    }

    /**
     * Only blocking reads are passed to saveNetworkGetRequest; asynchronous reads such as the day
     * and calendar lists skip it. Calls that change data use send directly, so they are never
     * recorded.
     */
    private <T> Call<T> sendGet(Call<T> call, boolean sync, Response<T> response) {
        if (sync) {
            // The call is recorded before it is sent, so the recording happens even if the request
            // then fails.
            saveNetworkGetRequest(call);
        }
        return send(call, sync, response);
    }

    /*--------------------------------------------------------*/
    /* Definitions                                            */
    /*--------------------------------------------------------*/

    @Override
    public Call getActivityTypes(final OnGetActivityTypesListener listener, boolean sync) {
        // Definition reads use the plain client because they depend on no target user.
        final Call<ActivityTypesRootList> call = getMapping().getActivityTypes();
        // For typed answers only the decoded value reaches the listener; code and pagination are
        // dropped. The set-type, timer-type and band reads below follow the same pattern.
        return sendGet(call, sync, new Response<ActivityTypesRootList>(call) {
            @Override
            void onResult(int code, Pagination pagination, ActivityTypesRootList value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call getSetTypes(final OnGetSetTypesListener listener, boolean sync) {
        final Call<SetTypesDefList> call = getMapping().getSetTypes();
        return sendGet(call, sync, new Response<SetTypesDefList>(call) {
            @Override
            void onResult(int code, Pagination pagination, SetTypesDefList value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call getWodTimerTypes(final OnGetWodTimerTypesListener listener, boolean sync) {
        final Call<WodTimerTypesDefList> call = getMapping().getWodTimerTypes();
        return sendGet(call, sync, new Response<WodTimerTypesDefList>(call) {
            @Override
            void onResult(int code, Pagination pagination, WodTimerTypesDefList value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call getElasticBands(final OnGetElasticBandsListener listener, boolean sync) {
        // The caller's sync flag is passed through, so one endpoint serves both blocking jobs and
        // asynchronous screens.
        final Call<ElasticBandsList> call = getMapping().getElasticBands();
        return sendGet(call, sync, new Response<ElasticBandsList>(call) {
            @Override
            void onResult(int code, Pagination pagination, ElasticBandsList value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call addElasticBand(final OnAddElasticBandListener listener, AddElasticBandRequestParams params) {
        // Creating a band is always asynchronous and carries neither a time stamp nor a target
        // user.
        final Call<ElasticBand> call = getMapping().addElasticBand(params);
        return send(call, false, new Response<ElasticBand>(call) {
            @Override
            void onResult(int code, Pagination pagination, ElasticBand value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call setElasticBand(final OnSetElasticBandListener listener, String bandId, SetElasticBandRequestParams params) {
        // bandId and params go to the mapping unchanged, on the same asynchronous plain-client
        // route as addElasticBand.
        final Call<ElasticBand> call = getMapping().setElasticBand(bandId, params);
        return send(call, false, new Response<ElasticBand>(call) {
            @Override
            void onResult(int code, Pagination pagination, ElasticBand value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    /*--------------------------------------------------------*/
    /* Trainings                                              */
    /*--------------------------------------------------------*/

    @Override
    public Call getTrainingsList(final OnGetTrainingsListListener listener, String date, long userTargetId) {
        // There is no time stamp (-1L), but the target user is set, so a coach reading a
        // customer's day reads from that user's client. sync is fixed to false, so nothing is
        // recorded.
        final Call<GenericItemsList> call = getMapping(-1L, userTargetId).getTrainingsList(date);
        return sendGet(call, false, new Response<GenericItemsList>(call) {
            @Override
            void onResult(int code, Pagination pagination, GenericItemsList value) {
                // This is the only endpoint in the class that forwards pagination to its listener.
                listener.onResult(pagination, value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call getCalendarTrainingsList(final OnGetCalendarTrainingsListListener listener, long userId, String fromDate,
                                         String toDate, long userTargetId) {
        // userId travels in the request, while userTargetId only chooses the client. The call is
        // always asynchronous.
        final Call<CalendarDayTrainingsList> call = getMapping(-1L, userTargetId).getCalendarTrainingsList(userId, fromDate, toDate);
        return sendGet(call, false, new Response<CalendarDayTrainingsList>(call) {
            @Override
            void onResult(int code, Pagination pagination, CalendarDayTrainingsList value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call getTraining(final OnGetTrainingListener listener, long userId, String trainingId, long userTargetId, boolean sync) {
        // This single-training read honours the caller's sync flag and records the call only when
        // it blocks.
        final Call<Training> call = getMapping(-1L, userTargetId).getTraining(userId, trainingId);
        return sendGet(call, sync, new Response<Training>(call) {
            @Override
            void onResult(int code, Pagination pagination, Training value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call getTrainingPartsList(final OnGetTrainingPartsListener listener, long userId, String trainingId, long userTargetId) {
        // sync is forced to true: the parts list is always fetched blocking and always recorded by
        // saveNetworkGetRequest.
        final Call<TrainingPartsList> call = getMapping(-1L, userTargetId).getTrainingPartsList(userId, trainingId);
        return sendGet(call, true, new Response<TrainingPartsList>(call) {
            @Override
            void onResult(int code, Pagination pagination, TrainingPartsList value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call addTraining(OnAddTrainingListener listener, AddTrainingRequestParams params, long timestampRequest,
                            long userTargetId) {
        // The job overload sends params unchanged and blocks until the answer is handled.
        return addTraining(listener, params, timestampRequest, userTargetId, true);
    }

    @Override
    public Call addTraining(OnAddTrainingListener listener, long workoutId, AddTrainingRequestParams params,
                            long timestampRequest, long userTargetId) {
        // workoutId is written into the caller's own params object, so that object keeps it
        // afterwards. For example, 42 becomes "42".
        params.workoutId = Long.toString(workoutId);
        // Planning from a screen sends asynchronously, so the listener runs after this returns.
        return addTraining(listener, params, timestampRequest, userTargetId, false);
    }

    private Call addTraining(final OnAddTrainingListener listener, AddTrainingRequestParams params, long timestampRequest,
                             long userTargetId, boolean sync) {
        // Both overloads use the time-stamped client, so the creation carries the request time
        // stamp and target user.
        final Call<TrainingPreview> call = getMapping(timestampRequest, userTargetId).addTraining(params);
        return send(call, sync, new Response<TrainingPreview>(call) {
            @Override
            void onResult(int code, Pagination pagination, TrainingPreview value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call setTraining(OnSetTrainingListener listener, String trainingId, String partsRestTime, boolean updateNextWorkouts,
                            long timestampRequest, long userTargetId) {
        // Only partsRestTime and updateNextWorkouts are set. Every other field keeps the default
        // of a new SetTrainingRequestParams.
        SetTrainingRequestParams params = new SetTrainingRequestParams();
        params.partsRestTime = partsRestTime;
        // The boolean becomes "1" or "0", so this overload always sets updateNextWorkouts. The
        // state overload instead passes the caller's string, which may be null.
        params.updateNextWorkouts = updateNextWorkouts ? "1" : "0";
        return setTraining(listener, trainingId, params, timestampRequest, userTargetId);
    }

    @Override
    public Call setTraining(OnSetTrainingListener listener, String trainingId, String name, String notes,
                            long timestampRequest, long userTargetId) {
        SetTrainingRequestParams params = new SetTrainingRequestParams();
        params.name = name;
        // The notes argument travels in the description field. The same mapping is used in the
        // other overloads.
        params.description = notes;
        return setTraining(listener, trainingId, params, timestampRequest, userTargetId);
    }

    @Override
    public Call setTraining(OnSetTrainingListener listener, String trainingId, ContentState state, String duration,
                            TrainingDifficulty difficulty, TrainingLocation location, String isFavorite,
                            String updateNextWorkouts, DateTime startedAt, String name, String notes, String energy,
                            String date, DateTime dateTime, boolean autoCanceled, String partsRestTime,
                            long timestampRequest, long userTargetId) {
        SetTrainingRequestParams params = new SetTrainingRequestParams();
        params.state = state;
        params.duration = duration;
        params.difficulty = difficulty;
        params.location = location;
        params.isFavorite = isFavorite;
        params.updateNextWorkouts = updateNextWorkouts;
        params.startedAt = startedAt;
        params.name = name;
        params.description = notes;
        params.energy = energy;
        params.date = date;
        params.datetime = dateTime;
        // true becomes "1", but false leaves the field null rather than "0", unlike
        // updateNextWorkouts in the rest-time overload.
        params.isAutoCanceled = autoCanceled ? "1" : null;
        params.partsRestTime = partsRestTime;
        return setTraining(listener, trainingId, params, timestampRequest, userTargetId);
    }

    @Override
    public Call setTraining(OnSetTrainingListener listener, String trainingId, ContentState state, String duration,
                            String name, String date, DateTime dateTime, String distance, String isMeters, String energy,
                            String notes, String steps, String activityTypeId, long timestampRequest, long userTargetId) {
        SetTrainingRequestParams params = new SetTrainingRequestParams();
        params.state = state;
        params.duration = duration;
        params.name = name;
        params.date = date;
        params.datetime = dateTime;
        params.distance = distance;
        params.isMeters = isMeters;
        params.energy = energy;
        params.description = notes;
        params.steps = steps;
        // activityTypeId is sent as activityId. This overload has no difficulty, location or
        // favorite fields.
        params.activityId = activityTypeId;
        return setTraining(listener, trainingId, params, timestampRequest, userTargetId);
    }

    private Call setTraining(final OnSetTrainingListener listener, String trainingId, SetTrainingRequestParams params,
                             long timestampRequest, long userTargetId) {
        // All four public overloads meet here: the time-stamped client, a blocking send, and the
        // returned Training handed to the listener.
        final Call<Training> call = getMapping(timestampRequest, userTargetId).setTraining(trainingId, params);
        return send(call, true, new Response<Training>(call) {
            @Override
            void onResult(int code, Pagination pagination, Training value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call deleteTraining(final OnDeleteTrainingListener listener, String trainingId, long userTargetId) {
        // Deletion blocks, carries no time stamp, and reports only a ResultCode taken from the
        // status.
        final Call<Void> call = getMapping(-1L, userTargetId).deleteTraining(trainingId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call addFavoriteTraining(final OnAddFavoriteTrainingListener listener, long userId, String trainingId, long userTargetId) {
        // userId and trainingId both go to the mapping. The answer has no body, so only its status
        // is used.
        final Call<Void> call = getMapping(-1L, userTargetId).addFavoriteTraining(userId, trainingId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call removeFavoriteTraining(final OnRemoveFavoriteTrainingListener listener, long userId, String trainingId,
                                       long userTargetId) {
        // This mirrors addFavoriteTraining with the removing endpoint; it also blocks and carries
        // no time stamp.
        final Call<Void> call = getMapping(-1L, userTargetId).removeFavoriteTraining(userId, trainingId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call reportTraining(final OnReportTrainingListener listener, String trainingId, ContentReportReason reason) {
        // The reason is wrapped in a new ContentReport. Reporting uses the plain client and is
        // never blocking.
        final Call<Void> call = getMapping().reportTraining(trainingId, new ContentReport(reason));
        return send(call, false, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    /*--------------------------------------------------------*/
    /* Parts                                                  */
    /*--------------------------------------------------------*/

    @Override
    public Call addTrainingPart(final OnAddTrainingPartListener listener, String trainingId, String tempPartId,
                                TrainingPartType type, String name, long timestampRequest, long userTargetId) {
        AddTrainingPartRequestParams params = new AddTrainingPartRequestParams();
        // tempPartId is sent as tempId, next to the type and name.
        params.tempId = tempPartId;
        // A null type is sent as a null field instead of failing on getType().
        params.type = type != null ? type.getType() : null;
        params.name = name;
        final Call<TrainingPart> call = getMapping(timestampRequest, userTargetId).addTrainingPart(trainingId, params);
        // This call blocks, and the created part comes back as a TrainingPart.
        return send(call, true, new Response<TrainingPart>(call) {
            @Override
            void onResult(int code, Pagination pagination, TrainingPart value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call setTrainingPart(final OnSetTrainingPartListener listener, String trainingId, String partId,
                                SetTrainingPartRequestParams params, long timestampRequest, long userTargetId) {
        // params is passed through untouched; nothing is built here.
        final Call<TrainingPart> call = getMapping(timestampRequest, userTargetId).setTrainingPart(trainingId, partId, params);
        return send(call, true, new Response<TrainingPart>(call) {
            @Override
            void onResult(int code, Pagination pagination, TrainingPart value) {
                listener.onResult(value);
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call reorderTrainingParts(final OnReorderTrainingPartsListener listener, String trainingId, ArrayList<String> partsIds,
                                     long userTargetId) {
        ReorderTrainingPartsRequestParams params = new ReorderTrainingPartsRequestParams();
        // The order of partsIds is the order sent.
        params.id = partsIds;
        // Reordering carries the target user but no time stamp.
        final Call<Void> call = getMapping(-1L, userTargetId).reorderTrainingParts(trainingId, params);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call deleteTrainingPart(final OnDeleteTrainingPartListener listener, String trainingId, String partId, long userTargetId) {
        final Call<Void> call = getMapping(-1L, userTargetId).deleteTrainingPart(trainingId, partId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    /*--------------------------------------------------------*/
    /* Exercises                                              */
    /*--------------------------------------------------------*/

    @Override
    public Call addTrainingExercise(final OnAddTrainingExerciseListener listener, String trainingId, String partId, long exerciseId,
                                    String restTime, String nbSets, long timestampRequest, long userTargetId) {
        AddTrainingExerciseRequestParams params = new AddTrainingExerciseRequestParams();
        // exerciseId is set as a number, while restTime and nbSets stay strings as the caller gave
        // them.
        params.exerciseId = exerciseId;
        params.restTime = restTime;
        params.nbSets = nbSets;
        // Unlike the delete, reorder and replace calls, adding an exercise carries the request
        // time stamp.
        final Call<Void> call = getMapping(timestampRequest, userTargetId).addTrainingExercise(trainingId, partId, params);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call deleteTrainingExercise(final OnDeleteTrainingExerciseListener listener, String trainingId, String partId,
                                       long exerciseId, long userTargetId) {
        // No request params are built; the three ids alone address the exercise.
        final Call<Void> call = getMapping(-1L, userTargetId).deleteTrainingExercise(trainingId, partId, exerciseId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call reorderTrainingExercises(final OnReorderTrainingExercisesListener listener, String trainingId, String partId,
                                         ArrayList<String> exercisesIds, long userTargetId) {
        ReorderTrainingExercisesRequestParams params = new ReorderTrainingExercisesRequestParams();
        params.id = exercisesIds;
        final Call<Void> call = getMapping(-1L, userTargetId).reorderTrainingExercises(trainingId, partId, params);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call replaceTrainingExercise(final OnReplaceTrainingExerciseListener listener, String trainingId, String partId,
                                        long exerciseId, long targetExerciseId, long userTargetId) {
        // Both the replaced and the replacing exercise ids go to the mapping. Only the status
        // reports the outcome.
        final Call<Void> call = getMapping(-1L, userTargetId).replaceTrainingExercise(trainingId, partId, exerciseId, targetExerciseId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    /*--------------------------------------------------------*/
    /* Sets                                                   */
    /*--------------------------------------------------------*/

    @Override
    public Call addTrainingSet(final OnAddTrainingSetListener listener, String trainingId, String partId, long timestampRequest,
                               long userTargetId) {
        // No position or values are given; the new set is addressed only by training and part, on
        // the time-stamped client.
        final Call<Void> call = getMapping(timestampRequest, userTargetId).addTrainingSet(trainingId, partId);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call setTrainingSet(final OnSetTrainingSetListener listener, String trainingId, String partId, int setPosition,
                               long exerciseId, String nbReps, String time, String distance, String isMeters, String energy,
                               String weight, String bandId, String restTime, SetType setType, String isUnilateral,
                               String delay, String notes, String applyAll, boolean editMode, long timestampRequest,
                               long userTargetId) {
        SetTrainingSetRequestParams params = new SetTrainingSetRequestParams();
        // editMode sends the measured values to the suggested fields and leaves the done fields
        // unset; without it, the reverse happens. For example, nbReps "10" with editMode true sets
        // only suggestedNbReps.
        if (editMode) {
            params.suggestedNbReps = nbReps;
            params.suggestedTime = time;
            params.suggestedDistance = distance;
            params.suggestedIsMeters = isMeters;
            params.suggestedEnergy = energy;
            params.suggestedWeight = weight;
            params.suggestedBandId = bandId;
            params.suggestedIsUnilateral = isUnilateral;
            params.suggestedDelay = delay;
        } else {
            params.nbReps = nbReps;
            params.time = time;
            params.distance = distance;
            params.isMeters = isMeters;
            params.energy = energy;
            params.weight = weight;
            params.bandId = bandId;
            params.isUnilateral = isUnilateral;
            params.delay = delay;
        }
        // Rest time, set type, notes and applyAll have no suggested variant, so they are set in
        // both modes.
        params.restTime = restTime;
        params.setType = setType;
        params.notes = notes;
        params.applyAll = applyAll;

        // The set is addressed inside its exercise when there is one, else inside the part.
        String url = exerciseId > 0
                ? NetworkUtils.getBaseServerUrl("users", "me", "trainings", trainingId, "parts", partId, "exercises",
                Long.toString(exerciseId), "sets", Integer.toString(setPosition))
                : NetworkUtils.getBaseServerUrl("users", "me", "trainings", trainingId, "parts", partId, "sets",
                Integer.toString(setPosition));

        // The URL goes whole to the mapping. For example, exerciseId 7 and setPosition 2 build it
        // from users, me, trainings, trainingId, parts, partId, exercises, 7, sets, 2, while
        // exerciseId 0 drops the exercises and 7 segments.
        final Call<Void> call = getMapping(timestampRequest, userTargetId).setTrainingSet(url, params);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                // The status code is not checked; any successful answer calls onResult.
                listener.onResult();
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call deleteTrainingSet(final OnDeleteTrainingSetListener listener, String trainingId, String partId, int setPosition,
                                  long userTargetId) {
        // Deleting a set uses its position alone, with no exercise id and no time stamp.
        final Call<Void> call = getMapping(-1L, userTargetId).deleteTrainingSet(trainingId, partId, setPosition);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call addTrainingDropSet(final OnAddTrainingDropSetListener listener, String trainingId, String partId, int setPosition,
                                   long exerciseId, long timestampRequest, long userTargetId) {
        // The mapping takes exerciseId before setPosition, the reverse of this method's parameter
        // order.
        final Call<Void> call = getMapping(timestampRequest, userTargetId).addTrainingDropSet(trainingId, partId, exerciseId, setPosition);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call setTrainingDropSet(final OnSetTrainingDropSetListener listener, String trainingId, String partId, int setPosition,
                                   int dropPosition, long exerciseId, String nbReps, String time, String weight, String bandId,
                                   String applyAll, boolean editMode, long timestampRequest, long userTargetId) {
        SetTrainingSetRequestParams params = new SetTrainingSetRequestParams();
        // Only reps, time, weight and band have drop-set fields. editMode picks the suggested or
        // done fields, as in setTrainingSet.
        if (editMode) {
            params.suggestedNbReps = nbReps;
            params.suggestedTime = time;
            params.suggestedWeight = weight;
            params.suggestedBandId = bandId;
        } else {
            params.nbReps = nbReps;
            params.time = time;
            params.weight = weight;
            params.bandId = bandId;
        }
        // Drop sets send no rest time, set type or notes; applyAll is set in both modes.
        params.applyAll = applyAll;

        // The mapping receives exerciseId, then setPosition, then dropPosition, whatever the order
        // of this method's parameters.
        final Call<Void> call = getMapping(timestampRequest, userTargetId)
                .setTrainingDropSet(trainingId, partId, exerciseId, setPosition, dropPosition, params);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                // As in setTrainingSet, success is not tied to a specific status code.
                listener.onResult();
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Call deleteTrainingDropSet(final OnDeleteTrainingDropSetListener listener, String trainingId, String partId,
                                      int setPosition, long exerciseId, int dropPosition, long userTargetId) {
        // dropPosition is this method's last id parameter but is passed after setPosition, the
        // same mapping order as setTrainingDropSet.
        final Call<Void> call = getMapping(-1L, userTargetId)
                .deleteTrainingDropSet(trainingId, partId, exerciseId, setPosition, dropPosition);
        return send(call, true, new Response<Void>(call) {
            @Override
            void onResult(int code, Pagination pagination, Void value) {
                // The status is reduced to a ResultCode, so a success code outside 200, 201 and
                // 204 reaches the listener as ERROR rather than as a failure.
                listener.onResult(toResultCode(code));
            }

            @Override
            void onError(GenericException exception) {
                listener.onFailure(exception);
            }
        });
    }
}
