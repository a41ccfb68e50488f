/*
 * Waits for the intercepted call to finish and then, when the method is signReviewCycleEntryResult
 * or signReviewCycleCellChange and the configured seeder is active, hands the returned
 * DocumentVersion to that seeder for preview seeding. The call's return value is passed back
 * unchanged.
 */
package at.cdes.ext.preview.seed;

import at.cdes.bo.data.document.DocumentVersion;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

/**
 * Interceptor for document version signature events. Document version previews are seeded into the render cache on
 * document version signatures.
 */
public class DocumentVersionSeedInterceptor implements MethodInterceptor {
    private static final Logger log = Logger.getLogger(DocumentVersionSeedInterceptor.class);

    /**
     * Stays null until setSeeder is called; while it is null, every invocation passes through
     * without seeding.
     */
    private DocumentVersionSeeder seeder;

    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The target method runs first, so an exception from it propagates before any seeding;
        // only results of completed calls are seeded.
        Object ret = invocation.proceed();

        String methodName = invocation.getMethod().getName();
        // The match is by method name only, so any intercepted method with one of these names
        // qualifies regardless of its class or parameters.
        if (seeder != null && seeder.isActive() && (methodName.equals("signReviewCycleEntryResult") ||
                methodName.equals("signReviewCycleCellChange"))) {

            if (ret instanceof DocumentVersion) {
                DocumentVersion dv = (DocumentVersion) ret;

                if (log.isDebugEnabled()) {
                    log.debug("Seeding DocumentVersion ID [" + dv.getId() + "] as result of [" +
                            invocation.getMethod() + "].");
                }

                seeder.queueDocumentVersion(dv);
            } else {
                // A matching method that returns null or another type is only logged, and its
                // result is still returned.
                log.warn("Return value of [" + invocation.getMethod() + "] is not a DocumentVersion.");
            }
        }
        return ret;
    }

    /**
     * Set the document version seeder.
     * 
     * @param seeder
     */
    public void setSeeder(DocumentVersionSeeder seeder) {
        this.seeder = seeder;
    }
}
