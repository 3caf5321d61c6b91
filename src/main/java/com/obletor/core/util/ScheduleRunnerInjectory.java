/*
 * Injectable singleton that holds the TaskSchedulerFactory and builds named ScheduleRunners from
 * it.
 */
package com.obletor.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ScheduleRunnerInjectory {

    private final TaskSchedulerFactory taskSchedulerFactory;

    @Inject
    public ScheduleRunnerInjectory(TaskSchedulerFactory taskSchedulerFactory) {
        this.taskSchedulerFactory = taskSchedulerFactory;
    }

    public ScheduleRunner createScheduleRunner(String name) {

        // Each call builds a new ScheduleRunner, which asks the factory for a scheduler under the
        // given name.
        return new ScheduleRunner(name, taskSchedulerFactory);
    }

    public ScheduleRunner createScheduleRunner(String name, int poolsize) {

        return new ScheduleRunner(name, poolsize, taskSchedulerFactory);
    }
}
