/*
 * Describes the free disk space job to the task planner and builds its instances. It registers
 * itself and three location providers, offers one number field per known location as the job's
 * condition, checks that at least one field holds a valid number, and summarises the set
 * thresholds. Each field is keyed by the provider's extension name, and the same key is read back
 * as a megabyte count in the validation, the summary and the job itself.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.config.structure.model.UnitConfigProperty;
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.provider.CacheLocationProvider;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.provider.PersistenceLocationProvider;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.provider.WorkingDirectoryLocationProvider;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;
import com.inet.taskplanner.server.api.common.SummaryEntry;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.field.Field;
import com.inet.taskplanner.server.api.field.LabelField;
import com.inet.taskplanner.server.api.field.NumberField;
import com.inet.taskplanner.server.api.job.ConditionDefinition;
import com.inet.taskplanner.server.api.job.ConditionInfo;
import com.inet.taskplanner.server.api.job.JobDefinition;
import com.inet.taskplanner.server.api.job.JobFactory;
import com.inet.taskplanner.server.api.job.JobInfo;
import com.inet.taskplanner.server.api.job.JobSummaryInfo;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Job factory for free disk space job.
 */
public class FreeDiskSpaceJobFactory extends JobFactory<FreeDiskSpaceJob> {

    /**
     * Reads the same static provider cache as the job, so fields, validation and evaluation see
     * the same locations.
     */
    private static final DiskSpaceProviders registry = new DiskSpaceProviders();

    /**
     * PRODUCT identifier of this job factory.
     */
    public final static String PRODUCT = "freediskspace";

    public FreeDiskSpaceJobFactory() {
        super(PRODUCT);
    }

    /**
     * Registers all extensions.
     *
     * @param pluginManager Plugin manager
     */
    public static void registerAll(ServerPluginManager pluginManager) {
        // Registering the providers here makes them visible to the first getProviders() call,
        // which caches whatever is registered at that moment.
        pluginManager.register(JobFactory.class, new FreeDiskSpaceJobFactory());
        pluginManager.register(DiskSpaceLocationProvider.class, new PersistenceLocationProvider());
        pluginManager.register(DiskSpaceLocationProvider.class, new WorkingDirectoryLocationProvider());
        pluginManager.register(DiskSpaceLocationProvider.class, new CacheLocationProvider());
    }

    @Override
    public List<ResultFlavor> getResultFlavors(JobDefinition definition) {
        return Arrays.asList(ResultFlavor.NONE, ResultFlavor.TEXT);
    }

    @Override
    protected void validateCondition(@Nonnull JobDefinition definition) throws ValidationException {
        // Turns true once any location has a valid number, so the condition is accepted if at
        // least one threshold is set.
        boolean anyValidInput = false;
        List<String> validations = new ArrayList<>();

        ConditionDefinition condition = definition.getCondition();
        if (condition == null) {
            // A definition without a condition passes without checks.
            return;
        }

        for (Entry<String, DiskSpaceLocationProvider> entry: registry.getProviders().entrySet()) {
            String valueString = condition.getProperty(entry.getKey());
            anyValidInput = anyValidInput || NumberField.isValidValue(valueString);

            // Empty or missing fields are allowed; only filled-in fields that are not valid
            // numbers get an error message.
            if (valueString != null && !valueString.isEmpty()) {
                if (!NumberField.isValidValue(valueString)) {
                    String message = DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.type.isNotAnInteger",
                                                                  entry.getValue().displayName());
                    validations.add(message);
                }
            }
        }

        // Adds a second message when no location has a valid threshold, so an all-empty condition
        // is rejected.
        if (!anyValidInput) {
            String message = DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.condition.noConditionSet");
            validations.add(message);
        }
        if (validations.size() > 0) {
            // All collected messages are reported together rather than stopping at the first.
            throw new ValidationException(validations);
        }
    }

    @Override
    public JobInfo getInformation(@Nullable GUID guid) {
        List<String> facts = new ArrayList<>();
        List<String> values = new ArrayList<>();

        List<Field> expressionParts = new ArrayList<>();
        expressionParts.add(new LabelField("description", "",
                                           DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.type.description")));

        // units offered for the thresholds, relative to megabytes
        List<UnitConfigProperty.Unit> units = new ArrayList<>();
        // Each factor turns a megabyte count into the unit, so 1048576 MB times 1/(1024*1024) is 1
        // TB and 2048 MB times 1/1024 is 2 GB.
        units.add(new UnitConfigProperty.Unit(1.0/(1024*1024), "TB"));
        units.add(new UnitConfigProperty.Unit(1.0/1024, "GB"));
        units.add(new UnitConfigProperty.Unit(1.0, "MB"));

        for (Entry<String, DiskSpaceLocationProvider> entry: registry.getProviders().entrySet()) {
            // The field name is the provider key, which is the property name later read from the
            // condition.
            NumberField thresholdField = new NumberField(entry.getKey(), entry.getValue().displayName(), units);
            thresholdField.setPlaceholder(DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.unitPlaceholder"));
            expressionParts.add(thresholdField);
            // The provider keys are passed to JobInfo in the same order as the fields.
            values.add(entry.getKey());
        }

        return new JobInfo(PRODUCT,
                           DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.displayName"),
                           DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.description"),
                           getClass().getResource("freespace_32.png"),
                           "taskplanner.freediskspace",
                           new ConditionInfo(expressionParts),
                           facts,
                           values);
    }

    /**
     * Only the condition needs checking; it is covered by validateCondition().
     */
    @Override
    protected void validate(@Nonnull JobDefinition definition, @Nullable GUID definitionId)
            throws ValidationException {
        // do nothing
    }

    @Override
    public JobSummaryInfo getSummary(@Nonnull JobDefinition definition) {
        List<String> facts = new ArrayList<>();
        List<SummaryEntry> indicators = new ArrayList<>();

        ConditionDefinition condition = definition.getCondition();
        if (condition != null) {
            for (Entry<String, DiskSpaceLocationProvider> entry: registry.getProviders().entrySet()) {
                // A threshold of 2048 becomes 2147483648 bytes, which formatBytes divides by 1024
                // three times to show as "2GB"; unset or unparseable thresholds give 0 and are
                // skipped.
                long expected = DiskSpaceResultContainer.parseMegabytes(condition.getProperty(entry.getKey()));
                if (expected > 0) {
                    indicators.add(new SummaryEntry(entry.getValue().displayName(),
                                                    DiskSpaceResultContainer.formatBytes(expected)));
                }
            }
            if (indicators.size() > 0) {
                // The prefix entry goes first and is added only when at least one threshold is
                // shown, so an empty condition yields no indicators at all.
                indicators.add(0, new SummaryEntry(DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.condition.prefix"), null));
            }
        }
        return new JobSummaryInfo(facts, indicators);
    }

    @Override
    protected FreeDiskSpaceJob createInstanceFrom(@Nonnull JobDefinition definition, @Nullable GUID ownerID) {
        // The job keeps the condition and later reads its thresholds by provider key.
        return new FreeDiskSpaceJob(definition.getCondition());
    }

}
