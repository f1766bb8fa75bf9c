/*
 * Uploads local attachment files one at a time through HomeworkStatusApi, swaps each description's
 * local path for the returned server path, and reports progress on the default EventBus through
 * one shared AttachUploadEvent. uploadThen chains another Observable to run after every upload in
 * a list has finished, posting a progress event per file. uploadAttachments uploads on its own,
 * skipping items already uploaded or marked isAdd, and posts only a finished event. Both go
 * through uploadAttachment, which picks the upload path by attachment kind, and uploadFile, which
 * turns the Volley callback into an Observable.
 */
package com.obteria.macyandlarry.business;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.homework.HomeworkStatusApi;
import com.obteria.macyandlarry.business.event.AttachUploadEvent;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AttachmentUploader {
    /**
     * Stripped from every server path, so /uxin/files/a.jpg becomes /files/a.jpg. replace removes
     * each occurrence, not only a leading one.
     */
    protected static final CharSequence UXIN_PATH_PREFIX = "/uxin";
    private EventBus eventBus = EventBus.getDefault();
    /**
     * The same instance is reused for every notification, so its fields carry over between
     * uploads; notifyUploadStart resets all of them but current.
     */
    private AttachUploadEvent uploadState = new AttachUploadEvent();

    @NonNull
    private Observable<String> uploadFile(final String url) {
        // The request starts on subscription, so each subscribe sends a new upload. Success emits
        // one value and completes; failure emits the VolleyError.
        return Observable.create((Observable.OnSubscribe<String>) new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                HomeworkStatusApi.uploadFile(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverUrl) {
                        subscriber.onNext(serverUrl.replace(UXIN_PATH_PREFIX, ""));
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.v("上传失败：" + url);
                        subscriber.onError(error);
                    }
                });
            }
        });
    }

    @NonNull
    private Observable<String> uploadSourceUrl(final AttachDescription description) {
        return Observable.just(description.source_url).concatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String imgPath) {
                return uploadFile(imgPath);
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String url) {
                // The original path is copied into local_url before source_url is overwritten with
                // the server path. Swapping these two lines would lose the local path.
                description.local_url = description.source_url;
                description.source_url = url;
            }
        });
    }

    @NonNull
    private Observable<String> uploadAttachment(final AttachDescription description) {
        // A picture with no thumbnail uploads only the source image, a picture with a thumbnail
        // uploads both, and anything else uploads source_url.
        return description.isPic() ? (TextUtils.isEmpty(description.thumb_url) ? uploadSourceImage(description) : uploadWithThumb(description)) : uploadSourceUrl(description);
    }

    private Observable<String> uploadAll(final List<AttachDescription> adescs) {
        // Network files are skipped, and concatMap uploads the rest one after another.
        return Observable.from(adescs).filter(new Func1<AttachDescription, Boolean>() {
            @Override
            public Boolean call(AttachDescription description) {
                return !description.isNetFile();
            }
        }).concatMap(new Func1<AttachDescription, Observable<String>>() {
            @Override
            public Observable<String> call(AttachDescription description) {
                Observable<String> obs = uploadAttachment(description);
                // Progress is reported when an upload is set up, using the index in the whole
                // list, so skipped network files still count. For example, [net, local, local]
                // reports indices 1 and 2.
                updateUploadProgress(adescs.indexOf(description));
                return obs;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {

            }
        }).observeOn(Schedulers.io()).collect(new Func0<String>() {
            // collect emits its seed, null, exactly once after every upload has completed,
            // whatever values the uploads produced. That single emission is the done signal used
            // by uploadThen, and an error skips it.
            @Override
            public String call() {
                return null;
            }
        }, new Action2<String, String>() {
            @Override
            public void call(String t1, String optional) {

            }
        });
    }

    @NonNull
    private Observable<String> uploadSourceImage(final AttachDescription description) {
        return Observable.just(description.getSourseImgUrl()).concatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String imgPath) {
                return uploadFile(imgPath);
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String url) {
                description.local_url = description.getSourseImgUrl();
                description.setSourseImgUrl(url);
            }
        });
    }

    @NonNull
    private Observable<String> uploadWithThumb(final AttachDescription description) {
        Observable<String> thumbUrlObs = Observable.just(description.getThumbImgUrl()).concatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String imgPath) {
                return uploadFile(imgPath);
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String url) {
                description.setThumbImgUrl(url);
            }
        });

        Observable<String> sourceUrlObs = Observable.just(description.getSourseImgUrl()).concatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String imgPath) {
                return uploadFile(imgPath);
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String url) {
                description.local_url = description.getSourseImgUrl();
                description.setSourseImgUrl(url);
            }
        });

        // merge subscribes to both at once, so the thumbnail and source uploads can run in
        // parallel and emit two values. If either fails, the merged stream errors.
        return Observable.merge(thumbUrlObs, sourceUrlObs);
    }

    public Observable<?> uploadThen(final List<AttachDescription> adescs, final Observable<?> next) {
        if (BeanUtils.noEmptyList(adescs)) {
            notifyUploadStart(adescs.size());
            // The single value from uploadAll is mapped to next, so next is subscribed only after
            // every upload has succeeded. An upload error ends the chain before next runs; an
            // empty list returns next unchanged with no events.
            return uploadAll(adescs).subscribeOn(Schedulers.io()).concatMap(new Func1<String, Observable<?>>() {
                @Override
                public Observable<?> call(String urlPath) {
                    return next;
                }
            });
        }
        return next;
    }

    protected void notifyUploadFinished() {
        uploadState.finished = true;
        eventBus.post(uploadState);
    }

    /**
     * Resets total, finished and errorMessage but posts nothing; current keeps its last value
     * until a progress update.
     */
    protected void notifyUploadStart(int attachCount) {
        uploadState.total = attachCount;
        uploadState.finished = false;
        uploadState.errorMessage = null;
        LogUtil.d("开始上传附件，附件数量:" + attachCount);
    }

    public void uploadAttachments(final List<AttachDescription> adescs) {
        // Uploads run only when the attach_upload_thread_enable string resource parses as true;
        // any other text disables them.
        if (!Boolean.valueOf(UxinApplication.getContext().getString(R.string.attach_upload_thread_enable))) {
            return;
        }
        if (!BeanUtils.noEmptyList(adescs)) {
            return;
        }

        Observable.from(adescs).filter(new Func1<AttachDescription, Boolean>() {
            @Override
            public Boolean call(AttachDescription description) {
                // hasUpload is set before the upload starts, so an item whose upload fails is not
                // picked up again by a later call.
                return !description.isNetFile() && !description.hasUpload && !description.isAdd;
            }
        }).concatMap(new Func1<AttachDescription, Observable<String>>() {
            @Override
            public Observable<String> call(AttachDescription description) {
                description.hasUpload = true;
                return uploadAttachment(description);
            }
        }).observeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // Completion posts the shared state with finished set.
                uploadState.finished = true;
                eventBus.post(uploadState);
            }

            @Override
            public void onNext(String s) {
                LogUtil.i("upload result:" + s);
            }

            @Override
            public void onError(Throwable e) {
                // An error only records the message and posts nothing, so no finished event
                // follows a failure.
                uploadState.errorMessage = "上传失败";
            }
        });
    }

    protected void updateUploadProgress(int uploadIndex) {
        int uploadCount = uploadState.total;
        // With a total of one or less, no progress event is posted.
        if (uploadCount <= 1) {
            return;
        }
        if (uploadCount >= 0) {
            uploadState.current = uploadIndex;
            eventBus.post(uploadState);
            if (uploadCount == 0) {
                notifyUploadFinished();
            }
        }
    }
}
