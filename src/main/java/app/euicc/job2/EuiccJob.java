package app.euicc.job2;

import com.miui.euicc.core.internal.job.JobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.apdu2.LogicalChannel;
import euicc.job.Job;

/**
 * An ES10 command job typed by its request (R), its result (T) and the framework's result (F);
 * it runs as an EsimCommandJob.
 */
public abstract class EuiccJob<R, T, F> extends EsimCommandJob {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    public EuiccJob(LogicalChannel channel, Job.ProgressCallback progressCallback, int progressWeight) {
        super(channel, progressCallback, progressWeight);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T execute2() throws JobException {
        return (T) super.execute2();
    }
}
