/*
 * Drives one project member row. The member's MemberStatus sets a status icon, its tooltip and
 * which menu entries are visible. Once the matching Musician is known, its online state drives the
 * display name, a connection-status icon, a chat icon and a connection button. setProjectMember is
 * the entry point and needs the FXML fields injected: it binds the member side first, then looks
 * up the musician by member id and either binds it at once or waits for MusicianService to add it.
 * The three maps, filled in the constructor, turn each status into a CSS style class or tooltip
 * text.
 */
package com.obletor.app.ui.controller.project;

import com.google.inject.Inject;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.members.ProjectMember;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.musician.Musician;
import com.obletor.app.musician.MusicianService;
import com.obletor.app.ui.controller.chat.ChatAreaController;
import com.obletor.app.ui.view.loader.SystemViewLoader;
import com.obletor.core.dto.musician.MusicianStatus;
import com.obletor.core.dto.project.MemberStatus;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.shape.Circle;

/**
 * The project member controller.
 *
 */
public class ProjectMemberController {

	/**
	 * Kept in a field because it is registered only through a WeakChangeListener; the field keeps
	 * it reachable for as long as this controller lives, so connection-status updates keep
	 * arriving.
	 */
	private final ChangeListener<MusicianStatus> musicianStatusListener =
			(observable, oldStatus, newStatus) -> setMusicianStatusStyle(oldStatus, newStatus);

	private final Map<MemberStatus,String> memberStatusStyles = new ConcurrentHashMap<>();
	private final Map<MemberStatus,String> memberStatusTooltip = new ConcurrentHashMap<>();
	private final Map<MusicianStatus, String> connectionStatusStyles = new ConcurrentHashMap<>();

	private final ProjectControl projectControl;
	private final MusicianService musicianService;
	private final SystemViewLoader viewLoader;
	private final ChatAreaController chatAreaController;

	@FXML
	private Label name;
	@FXML
	private MenuButton memberMenuButton;
	@FXML
	private MenuItem resendInviteMenu;
	@FXML
	private MenuItem deleteMemberMenu;
	@FXML
	private MenuItem connectRequestMenu;
	@FXML
	private Group memberStatusIcon;
	@FXML
	private Button connectionStatusButton;
	@FXML
	private Circle connectionStatusIcon;
	@FXML
	private Group chatIcon;

	private ProjectMember projectMember;
	/**
	 * Empty until a matching musician is found.
	 */
	private Optional<Musician> musician;

	/**
	 * Creates an instance of {@code ProjectMemberController}.
	 *
	 * @param projectControl
	 *            is the current project
	 * @param musicianService
	 *            is the service for managing peer and musician activity
	 * @param viewLoader
	 *            is the view loader
	 * @param chatAreaController
	 *            is the chat area controller
	 */
	@Inject
	public ProjectMemberController(ProjectControl projectControl,
			MusicianService musicianService,
			SystemViewLoader viewLoader,
			ChatAreaController chatAreaController) {
		this.projectControl = projectControl;
		this.musicianService = musicianService;
		this.viewLoader = viewLoader;
		this.chatAreaController = chatAreaController;

		// The style and tooltip methods read these maps directly, so a status without an entry
		// here gives a null style class and a null tooltip text.
		setupMemberStatus(MemberStatus.ACCEPTED, "member-status-accepted", "Project Member");
		setupMemberStatus(MemberStatus.INVITED, "member-status-invited", "Invited Member");
		setupMemberStatus(MemberStatus.DECLINED, "member-status-declined", "Declined Invite");
		setupMemberStatus(MemberStatus.NOT_CONNECTED, "member-status-not-connected",
				"You are not connected to this project member");

		setupConnectionStatus(MusicianStatus.UNKNOWN, "connection-status-unknown");
		setupConnectionStatus(MusicianStatus.ONLINE, "connection-status-online");
		setupConnectionStatus(MusicianStatus.OFFLINE, "connection-status-offline");
	}

	/**
	 * Sets the project member.
	 *
	 * @param projectMember
	 *            is the project member to set
	 */
	public void setProjectMember(ProjectMember projectMember) {
		this.projectMember = projectMember;
		// Member-status styling and menu bindings need only the ProjectMember, so they are set up
		// before checking whether a musician exists.
		bindMemberStatusStyles(projectMember);
		bindMenuVisibility(projectMember);
		this.musician = musicianService.getMusicianOptionally(projectMember.getId());
		if (musician.isPresent()) {
			bindMusicianToProjectMember(musician.get());
		} else {
			// Musician is not known yet - bind to them once they appear
			setupNotConnectedMember(projectMember);
		}
	}

	/**
	 * Shows the member's username in place of a musician name and hides the chat icon and the
	 * connection button. A MusicianService listener waits for an added musician whose id equals
	 * the member id. When that musician arrives it is stored, the button is shown again, and the
	 * full musician bindings replace the username binding. Other additions and all removals are
	 * ignored.
	 */
	private void setupNotConnectedMember(ProjectMember projectMember) {
		musicianService.addViewListener(c -> {
			if (c.wasAdded()) {
				Musician addedMusician = c.getValueAdded();
				if (projectMember.getId().equals(addedMusician.getId())) {
					musician = Optional.of(addedMusician);
					connectionStatusButton.setVisible(true);
					// Bind musician to the member
					bindMusicianToProjectMember(addedMusician);
				}
			}
		});

		name.textProperty().bind(projectMember.usernameProperty());

		chatIcon.setVisible(false);
		connectionStatusButton.setVisible(false);
	}

	private void bindMusicianToProjectMember(Musician musician) {
		// Binding replaces any earlier binding of the text property, such as the username binding
		// set up for a member who was not yet known.
		name.textProperty().bind(musician.nameProperty());

		bindConnectionStatusStyles(musician);
		// The chat icon is visible, and the connection button enabled, only while the status is
		// ONLINE; UNKNOWN and OFFLINE both hide the icon and disable the button.
		chatIcon.visibleProperty()
				.bind(Bindings.equal(musician.status(), MusicianStatus.ONLINE));
		connectionStatusButton
				.disableProperty()
				.bind(Bindings.notEqual(musician.status(), MusicianStatus.ONLINE));
	}

	@FXML
	public void sendConnectRequest() {
		// Uses the member's username, so this works even while no musician is known.
		viewLoader.loadProjectMemberConnectInviteView(projectMember.getUsername());
	}

	@FXML
	public void resendProjectInvite() {
		// Here, in openDiagnostics and in openVideoChat, orElseThrow throws NoSuchElementException
		// while the musician is still unknown.
		this.viewLoader.loadProjectInviteView(musician.orElseThrow());
	}

	@FXML
	public void deleteProjectMember() {
		Optional<AudioProject> currentProject = projectControl.getCurrentProjectOptionally();
		// Does nothing when no project is current.
		currentProject.ifPresent(p -> p.getProjectMembers().deleteMember(projectMember.getId()));
	}

	@FXML
	public void openDiagnostics() {
		this.viewLoader.loadPeerNetworkDiagnosticsView(musician.orElseThrow());
	}

	@FXML
	public void openVideoChat() {
		chatAreaController.openPeerChatViewForOutgoingCall(musician.orElseThrow());
	}

	private void setupConnectionStatus(MusicianStatus connectionStatus, String style) {
		connectionStatusStyles.put(
				connectionStatus,
				style);
	}

	private void setupMemberStatus(MemberStatus status, String style, String tooltip) {
		memberStatusStyles.put(status, style);
		memberStatusTooltip.put(status, tooltip);
	}

	private void bindMenuVisibility(ProjectMember projectMember) {
		// Resend is visible for INVITED or DECLINED, delete only for DECLINED, and connect request
		// only for NOT_CONNECTED; ACCEPTED shows none of the three.
		resendInviteMenu
				.visibleProperty()
				.bind(
						Bindings.equal(projectMember.status(), MemberStatus.INVITED)
								.or(Bindings.equal(projectMember.status(), MemberStatus.DECLINED)));

		deleteMemberMenu
				.visibleProperty()
				.bind(Bindings.equal(projectMember.status(), MemberStatus.DECLINED));

		connectRequestMenu
				.visibleProperty()
				.bind(Bindings.equal(projectMember.status(), MemberStatus.NOT_CONNECTED));
	}

	private void bindMemberStatusStyles(ProjectMember projectMember) {
		// The listener reacts only to later changes, so the current status is applied once by hand
		// below. Example: a change from INVITED to ACCEPTED removes member-status-invited, adds
		// member-status-accepted and sets the tooltip to Project Member.
		projectMember.status().addListener((observable, oldStatus, newStatus) -> {
			setMemberStatusStyle(oldStatus, newStatus);
			setMemberStatusTooltip(newStatus);
		});

		MemberStatus memberStatus = projectMember.getStatus();
		memberStatusIcon.getStyleClass().add(memberStatusStyles.get(memberStatus));
		setMemberStatusTooltip(memberStatus);
	}

	private void setMemberStatusTooltip(MemberStatus memberStatus) {
		memberMenuButton.getTooltip().setText(memberStatusTooltip.get(memberStatus));
	}

	private void bindConnectionStatusStyles(Musician musician) {
		musician.status().addListener(new WeakChangeListener<>(musicianStatusListener));

		// The listener covers only later changes, so the starting status class is added here.
		MusicianStatus memberStatus = musician.getStatus();
		connectionStatusIcon.getStyleClass().add(connectionStatusStyles.get(memberStatus));
	}

	private void setMusicianStatusStyle(MusicianStatus oldStatus, MusicianStatus newStatus) {
		// The old class is removed before the new one is added, so the icon carries the new status
		// class in place of the old one; for example, UNKNOWN to ONLINE swaps
		// connection-status-unknown for connection-status-online.
		connectionStatusIcon.getStyleClass().remove(connectionStatusStyles.get(oldStatus));
		connectionStatusIcon.getStyleClass().add(connectionStatusStyles.get(newStatus));
	}

	private void setMemberStatusStyle(MemberStatus oldStatus, MemberStatus newStatus) {
		memberStatusIcon.getStyleClass().remove(memberStatusStyles.get(oldStatus));
		memberStatusIcon.getStyleClass().add(memberStatusStyles.get(newStatus));
	}

}
