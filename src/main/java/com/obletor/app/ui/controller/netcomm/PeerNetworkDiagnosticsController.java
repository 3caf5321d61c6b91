/*
 * Shows one peer's UDP ping diagnostics in a window. setMusician binds the connection status label
 * to the musician's status, then gets a PeerNetworkDiagnostics from the factory and wires its ping
 * values to labels through listeners that post each update with JavaFxRunner. The reset and
 * stress-test handlers queue work on that same diagnostics object, so they rely on setMusician
 * having run first.
 */
package com.obletor.app.ui.controller.netcomm;

import com.google.inject.Inject;
import com.obletor.app.musician.Musician;
import com.obletor.app.netcomm.common.PeerNetworkDiagnostics;
import com.obletor.app.netcomm.common.PeerNetworkDiagnosticsInjectory;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.StageControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Controller for the peer network diagnostics view.  Displays details regarding latency with
 * a peer on the session UDP socket.
 */
public class PeerNetworkDiagnosticsController extends StageController {
	@FXML
	private Label connectionStatus;
	@FXML
	private Label pingStatus;
	@FXML
	private Label pingTime;
	@FXML
	private Label avgTime;
	@FXML
	private Label responseCount;
	@FXML
	private Label failureCount;
	@FXML
	private Label maxPayload;
	@FXML
	private Label pingPublicIp;
	@FXML
	private Button reset;
	@FXML
	private Button stressTest;
	@FXML
	private Button close;

	private final PeerNetworkDiagnosticsInjectory peerNetworkDiagnosticsInjectory;
	private final JavaFxRunner javaFxRunner;

	/**
	 * Stays null until setMusician runs; test and stressTest dereference it inside their queued
	 * tasks.
	 */
	private PeerNetworkDiagnostics peerNetworkDiagnostics;

	/**
	 * Constructor.
	 * @param peerNetworkDiagnosticsInjectory the factory for peer network diagnostics
	 * @param javaFxRunner the JavaFX runner
	 * @param stageControl the stage controller
	 */
	@Inject
	public PeerNetworkDiagnosticsController(PeerNetworkDiagnosticsInjectory peerNetworkDiagnosticsInjectory, JavaFxRunner javaFxRunner, StageControl stageControl) {
		super(stageControl);
		this.peerNetworkDiagnosticsInjectory = peerNetworkDiagnosticsInjectory;
		this.javaFxRunner = javaFxRunner;
	}

	/**
	 * Sets the peer musician.
	 * @param musician the musician
	 */
	public void setMusician(Musician musician) {
		// This listener sets the label text directly, while the ping listeners below go through
		// javaFxRunner.runLater.
		musician.status().addListener((ob, ov, nv) -> connectionStatus.setText(nv.name()));
		connectionStatus.setText(musician.getStatus().name());
		peerNetworkDiagnostics = createPeerNetworkDiagnostics(musician);
	}

	private PeerNetworkDiagnostics createPeerNetworkDiagnostics(Musician musician) {
		// A new diagnostics object is made for each call, and its listeners are added here.
		PeerNetworkDiagnostics peerNetworkDiagnostics = peerNetworkDiagnosticsInjectory.createPeerNetworkDiagnostics(musician);
		UdpPingDiagnostics pingDiagnostics = peerNetworkDiagnostics.getPeerUdpDiagnostics();
		pingDiagnostics.pingStatus().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> pingStatus.setText(nv.name())));
		// Only the status, public IP and max payload labels get an initial value; the time,
		// average, response count and failure count labels keep their loaded text until their
		// values first change.
		pingStatus.setText(pingDiagnostics.pingStatus().getValue().name());
		pingDiagnostics.pingTime().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> pingTime.setText(nv.toString())));
		pingDiagnostics.responseCount().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> responseCount.setText(nv.toString())));
		pingDiagnostics.failureCount().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> failureCount.setText(nv.toString())));
		// The public IP property holds a String, so it is set as is without toString.
		pingPublicIp.setText(pingDiagnostics.publicIp().get());
		pingDiagnostics.publicIp().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> pingPublicIp.setText(nv)));
		pingDiagnostics.avgTime().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> avgTime.setText(nv.toString())));
		pingDiagnostics.maxPayload().addListener((ob, ov, nv) -> javaFxRunner.runLater(() -> maxPayload.setText(nv.toString())));
		maxPayload.setText(pingDiagnostics.maxPayload().getValue().toString());
		return peerNetworkDiagnostics;
	}

	@FXML
	public void test() {
		// Clears the ping statistics rather than sending a ping; the change then reaches the
		// labels through the listeners above.
		javaFxRunner.runLater(() ->
			peerNetworkDiagnostics.getPeerUdpDiagnostics().resetStats()
		);

	}

	@FXML
	public void stressTest() {
		// Runs a ping test with fixed arguments; results appear only through the bound listeners.
		javaFxRunner.runLater(() ->
			peerNetworkDiagnostics.runPingTest(100, 25)
		);
	}

	@FXML
	public void close() {
		closeWindow();
	}
}
