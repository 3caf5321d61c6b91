/*
 * Passes the primary stage from startup code to other callers through a future, so a caller that
 * asks before the stage exists waits for it.
 */
package com.obletor.app.ui.services;

import com.google.inject.Singleton;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class WindowsService {
    private final CompletableFuture<Stage> primaryStageFuture;
    
    public WindowsService() {
        this.primaryStageFuture = new CompletableFuture<>();
    }
    
    public void setPrimaryStage(Stage primaryStage){
        // Only the first call has an effect; after the future is completed, later stages are
        // ignored.
        primaryStageFuture.complete(primaryStage);
    }
    
    public Stage getPrimaryStage() {
        try {
            // Blocks for up to 30 seconds. Timeout, interruption or failure is logged and rethrown
            // as an unchecked exception.
            return primaryStageFuture.get(30, TimeUnit.SECONDS);
        } catch(InterruptedException | ExecutionException | TimeoutException e) {
            log.error("Exception occurred while waiting for primary stage.", e);
            throw new RuntimeException(e);
        }
    }
    
    public Window getPrimaryWindow() {
        Stage primaryStage = getPrimaryStage();
        Scene scene = primaryStage.getScene();
        return scene.getWindow();
    }
}
