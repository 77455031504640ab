// Stand-in for the host server's API: the host task planner's part, mounted at /taskplanner by the dispatcher.
// GET  /taskplanner -> [{name, resultFlavors, information}] of the registered JobFactory extensions
// POST /taskplanner {"job": name, "properties": {key: value}, "condition": {key: value}} runs one job:
//      200 {job, summary, conditionMet, results: [{flavor: "TEXT", text, mimeType} | {flavor: "FILE", fileName, path, size, contentType}], metaProperties}
//      200 {job, message} when the job was terminated before it ended.
//      400 {"error"} for malformed JSON, an unknown job or a ValidationException; 500 {"error"} when the run fails.
//      File results are saved as <data.folder>/taskplanner/<fileName>.
package com.inet.taskplanner.server;

import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.plugin.ServerPluginManager;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.job.ConditionDefinition;
import com.inet.taskplanner.server.api.job.Job;
import com.inet.taskplanner.server.api.job.JobDefinition;
import com.inet.taskplanner.server.api.job.JobFactory;
import com.inet.taskplanner.server.api.job.JobResultContainer;
import com.inet.taskplanner.server.api.result.FileResult;
import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;
import com.inet.taskplanner.server.api.result.StringTextResult;
import com.inet.thread.job.manager.JobManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/** The host task planner: lists the job types and runs one job from a posted definition. */
public class TaskPlannerServlet extends HttpServlet {

    /** The posted job definition. */
    private static class RunRequest {
        String job;
        Map<String, String> properties;
        Map<String, String> condition;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JobFactory<?> factory : ServerPluginManager.getInstance().get(JobFactory.class)) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", factory.getExtensionName());
            entry.put("resultFlavors", factory.getResultFlavors(new JobDefinition(Map.of(), null)));
            entry.put("information", factory.getInformation(null));
            list.add(entry);
        }
        answer(resp, 200, list);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        RunRequest run;
        try {
            run = new Json().fromJson(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8), RunRequest.class);
        } catch (JsonException e) {
            answer(resp, 400, Map.of("error", String.valueOf(e.getMessage())));
            return;
        }
        JobFactory<?> factory = run == null || run.job == null ? null : ServerPluginManager.getInstance().getSingleInstanceByName(JobFactory.class, run.job, false);
        if (factory == null) {
            answer(resp, 400, Map.of("error", "unknown job " + (run == null ? null : run.job)));
            return;
        }
        JobDefinition definition = new JobDefinition(run.properties == null ? Map.of() : run.properties,
                run.condition == null ? null : new ConditionDefinition(run.condition));
        Job job;
        try {
            job = factory.create(definition, null);
        } catch (ValidationException e) {
            answer(resp, 400, Map.of("error", e.getMessage()));
            return;
        }
        JobResultContainer container;
        try {
            UserAccount user = UserManager.getCurrentUser();
            container = JobManager.instance().submit(factory.getExtensionName(), user == null ? null : user.getID(), user == null ? null : user.getDisplayName(), job::execute).get();
        } catch (ExecutionException e) {
            answer(resp, 500, Map.of("error", String.valueOf(e.getCause().getMessage())));
            return;
        } catch (CancellationException e) {
            answer(resp, 200, Map.of("job", factory.getExtensionName(), "message", "The job was terminated."));
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        try {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("job", factory.getExtensionName());
            answer.put("summary", factory.getSummary(definition));
            answer.put("conditionMet", job.isConditionMet());
            List<Map<String, Object>> results = new ArrayList<>();
            for (ResultFlavor flavor : container.getFlavors()) {
                for (Result result : container.getResults(flavor)) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("flavor", flavor);
                    if (result instanceof StringTextResult text) {
                        entry.put("text", text.getText());
                        entry.put("mimeType", text.getMimeType());
                    } else if (result instanceof FileResult file) {
                        Path folder = Path.of(Objects.requireNonNullElse(ConfigurationManager.getInstance().getCurrent().get("data.folder"), "."), "taskplanner");
                        Path target = folder.resolve(Path.of(file.getFileName()).getFileName().toString());
                        Files.createDirectories(folder);
                        try (InputStream in = file.getFileContent()) {
                            entry.put("size", Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING));
                        }
                        entry.put("fileName", file.getFileName());
                        entry.put("path", target.toAbsolutePath().toString());
                        entry.put("contentType", file.getFileContentType());
                    }
                    results.add(entry);
                }
            }
            answer.put("results", results);
            answer.put("metaProperties", container.getMetaProperties());
            answer(resp, 200, answer);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            container.cleanup();
        }
    }

    private static void answer(HttpServletResponse resp, int status, Object value) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json; charset=utf-8");
        new Json().toJson(value, resp.getOutputStream());
    }
}
