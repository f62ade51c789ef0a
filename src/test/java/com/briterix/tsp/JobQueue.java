package com.briterix.tsp;

import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's job scheduler (a test shadow, {@code @Config(shadows = JobQueue.class)}): Robolectric's
 * own keeps an enqueued job but drops its work; this one keeps the work too, and {@link #runJobs()}
 * runs each pending job as the system does: it binds the job's service, starts the job with
 * parameters through which the service dequeues and completes each piece of work, and unbinds once
 * the work has run out.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private final Map<Integer, Queue<JobWorkItem>> work = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
        }
        return super.enqueue(job, item);
    }

    /**
     * Runs every pending job until its work is done.
     */
    public static void runJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobQueue queue = Shadow.extract(app.getSystemService(JobScheduler.class));
        for (JobInfo job : new ArrayList<>(queue.getAllPendingJobs())) {
            queue.run(app, job);
        }
    }

    private void run(Context app, JobInfo job) throws Exception {
        IBinder[] bound = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(new Intent().setComponent(job.getService()), connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        Callback callback = new Callback();
        IJobService.Stub.asInterface(bound[0]).startJob(new JobParameters(callback, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), job.getClipData(), 0, false, false, false, null, null, null));
        Launch.until(() -> callback.finished);
        app.unbindService(connection);
        cancel(job.getId());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The scheduler's side of a running job: the service dequeues the work (on its own thread); the
     * job ends when none is left or the service says it has finished.
     */
    private final class Callback extends IJobCallback.Stub {
        volatile boolean finished;

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            synchronized (work) {
                Queue<JobWorkItem> items = work.get(jobId);
                JobWorkItem item = items == null ? null : items.poll();
                finished = item == null;
                return item;
            }
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            return true;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {
            finished = true;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
            finished |= !ongoing;
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
        }

        @Override
        public void setNotification(int jobId, int notificationId, android.app.Notification notification, int policy) {
        }
    }
}
