package com.obletor.app.ui.controller.netcomm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.netcomm.common.HostNetworkDiagnostics;
import com.obletor.app.netcomm.common.HttpPingDiagnostics;
import com.obletor.app.netcomm.common.UdpPingDiagnostics;
import com.obletor.app.session.ServerSession;
import com.obletor.app.session.SessionStatus;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.view.util.ObservableEnum;
import com.obletor.app.ui.view.util.StageControl;
import com.obletor.core.netcomm.NetworkAddressService;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Controller for the server info view.  Displays endpoint info for each of the endpoints
 * to which the application makes requests.
 */
@Singleton
public class HostNetworkDiagnosticsController extends StageController {

	/*
	 * Display the session status (ONLINE/OFFLINE)
	 */
	@FXML
	private Label sessionStatus;

	/*
	 * Display the client UDP socket
	 */
	@FXML
	private Label clientUdpIp;

	/*
	 * Display the server UDP socket
	 */
	@FXML
	private Label serverUdpIp;

	/*
	 * Display the peer UDP socket
	 */
	@FXML
	private Label peerUdpIp;

	/*
	 * Display the Server HTTP socket
	 */
	@FXML
	private Label serverHttpIp;

	/*
	 * Display the status of the last server HTTP ping
	 */
	@FXML
	private Label serverHttpPingStatus;

	/*
	 * Display the time of the last server HTTP ping
	 */
	@FXML
	private Label serverHttpPingTime;

	/*
	 * Display the status of the last client UDP ping
	 */
	@FXML
	private Label clientUdpPingStatus;

	/*
	 * Display the time of the last client UDP ping
	 */
	@FXML
	private Label clientUdpPingTime;

	/*
	 * Display the public IP from the last client UDP ping
	 */
	@FXML
	private Label clientUdpPublicIp;

	/*
	 * Display the public IP from the last server HTTP ping
	 */
	@FXML
	private Label serverHttpPublicIp;

	/*
	 * Display the status of the last peer UDP ping
	 */
	@FXML
	private Label peerUdpPingStatus;

	/*
	 * Display the time of the last peer UDP ping
	 */
	@FXML
	private Label peerUdpPingTime;

	/*
	 * Display the public IP from the last peer UDP ping
	 */
	@FXML
	private Label peerUdpPublicIp;

	/*
	 * Button to close the dialog
	 */
	@FXML
	private Button close;

	/*
	 * Button to test the different endpoints
	 */
	@FXML
	private Button test;

	private final ServerSession httpSession;
	private final NetworkAddressService addressService;
	private final HostNetworkDiagnostics networkDiagnostics;
	private final JavaFxRunner javaFxRunner;

	/**
	 * Constructor.
	 *
	 * @param httpSession the server session - to display the session status
	 * @param addressService the address service - to display IPs and ports
	 * @param networkDiagnostics the diagnostics service - to display pings
	 * @param javaFxRunner the JavaFX runner
	 * @param stageControl the stage control
	 */
	@Inject
	public HostNetworkDiagnosticsController(ServerSession httpSession, NetworkAddressService addressService,
											HostNetworkDiagnostics networkDiagnostics, JavaFxRunner javaFxRunner,
											StageControl stageControl) {
		super(stageControl);
		this.httpSession = httpSession;
		this.addressService = addressService;
		this.networkDiagnostics = networkDiagnostics;
		this.javaFxRunner = javaFxRunner;
	}

	/**
	 * Called by the FXML loader once the labels are injected. Each step registers listeners and
	 * then fills in the current values, so the view is complete when it opens.
	 */
	@FXML
	public void initialize() {
		showSessionStatus();
		showIpInfo();
		showPingInfo();
	}

	@FXML
	public void close() {
		closeWindow();
	}

	@FXML
	public void test() {
		// each ping on its own, so that one that cannot be sent does not keep the others from running
		javaFxRunner.runLater(networkDiagnostics::pingServerHttp);
		javaFxRunner.runLater(networkDiagnostics::pingClientUdp);
		javaFxRunner.runLater(networkDiagnostics::pingPeerUdp);
	}

	private void showPingInfo() {
		HttpPingDiagnostics serverHttpDiagnostics = networkDiagnostics.getServerHttpPingDiagnostics();
		bindLabel(serverHttpPingStatus, serverHttpDiagnostics.pingStatus());
		bindLabel(serverHttpPingTime, serverHttpDiagnostics.pingTime());
		bindLabel(serverHttpPublicIp, serverHttpDiagnostics.publicIp());
		UdpPingDiagnostics clientUdpDiagnostics = networkDiagnostics.getClientUdpDiagnostics();
		bindLabel(clientUdpPingStatus, clientUdpDiagnostics.pingStatus());
		bindLabel(clientUdpPingTime, clientUdpDiagnostics.pingTime());
		bindLabel(clientUdpPublicIp, clientUdpDiagnostics.publicIp());
		UdpPingDiagnostics peerUdpDiagnostics = networkDiagnostics.getPeerUdpDiagnostics();
		bindLabel(peerUdpPingStatus, peerUdpDiagnostics.pingStatus());
		bindLabel(peerUdpPingTime, peerUdpDiagnostics.pingTime());
		bindLabel(peerUdpPublicIp, peerUdpDiagnostics.publicIp());
	}

	/**
	 * Listener updates go through runLater because changes may be fired off the JavaFX thread. The
	 * first value is set directly because this runs from initialize.
	 */
	private void bindLabel(Label label, ObservableValue<?> observable) {
		observable.addListener((ob, ov, nv) ->
			javaFxRunner.runLater(() -> label.setText(nv.toString()))
		);
		// The listener is added before the current value is read, so a change in between is still
		// queued and shown afterwards. The observable must hold a non-null value, since toString
		// is called on it.
		label.setText(observable.getValue().toString());
	}

	private void showIpInfo() {
		String serverName = addressService.getServerHost();
		String localIp = addressService.getLocalHostName();
		int clientPort = addressService.getClientPort();
		// The client and peer sockets are both shown with the local host name; only the ports
		// differ.
		clientUdpIp.setText(formatIpString(localIp, clientPort));
		
		int peerPort = addressService.getPeerPort();
		peerUdpIp.setText(formatIpString(localIp, peerPort));
		
		int serverPort = addressService.getServerUdpPort();
		serverUdpIp.setText(formatIpString(serverName, serverPort));
		// The HTTP endpoint is always shown on port 443; the port is not taken from the address
		// service.
		serverHttpIp.setText(formatIpString(serverName, 443));
	}

	/**
	 * For example, host "localhost" and port 5000 give "localhost:5000".
	 */
	private String formatIpString(String host, int port) {
		return String.format("%s:%d", host, port);
	}

	private void showSessionStatus() {
		ObservableEnum<SessionStatus> sessionStatusProperty = httpSession.sessionStatusProperty();
		// The listener reads the property again rather than using the new value passed in. The
		// text is set without runLater.
		sessionStatusProperty.addListener((ob, ov, nv) -> updateStatusText(sessionStatusProperty.get()));
		updateStatusText(sessionStatusProperty.get());
	}

	private void updateStatusText(SessionStatus statusValue) {
		// Every status other than ONLINE, including null, shows OFFLINE.
		String statusText = statusValue == SessionStatus.ONLINE ? "ONLINE" : "OFFLINE";
		sessionStatus.setText(statusText);
	}
}
