/*
 * Window listing the comments on one take and letting the user post new ones. setTake binds the
 * header labels to the track, part and take names and exposes the take's comment map as a list. It
 * then loads a card per comment and keeps the VBox in step through a list listener. Adding a card
 * re-sorts the cards by timestamp and scrolls to the bottom, while removing one keeps the scroll
 * position. Closing with unsent text asks for confirmation first.
 */
package com.obletor.app.ui.controller.comment;

import com.google.common.util.concurrent.AtomicDouble;
import com.google.inject.Inject;
import com.obletor.app.control.ProjectControl;
import com.obletor.app.model.comment.OwnerComment;
import com.obletor.app.model.comment.OwnerComments;
import com.obletor.app.model.comment.ProjectComment;
import com.obletor.app.model.comment.ProjectComments;
import com.obletor.app.model.comment.RemoteComment;
import com.obletor.app.model.part.Part;
import com.obletor.app.model.project.AudioProject;
import com.obletor.app.model.take.Take;
import com.obletor.app.model.track.common.Track;
import com.obletor.app.model.track.trackpart.TrackPart;
import com.obletor.app.ui.controller.common.StageController;
import com.obletor.app.ui.util.ExtraCollections;
import com.obletor.app.ui.view.loader.ProjectViewLoader;
import com.obletor.app.ui.view.loader.ViewResource;
import com.obletor.app.ui.view.util.StageControl;

import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class TakeCommentsController extends StageController {

	/**
	 * 1.0 is the ScrollPane's default maximum vvalue, which means scrolled to the bottom.
	 */
	private static final double BOTTOM = 1.0;
	
	@FXML
	private Label partName;
	@FXML
	private Label trackName;
	@FXML
	private Label takeName;
	@FXML
	private ScrollPane commentsScroll;
	@FXML
	private VBox commentsList;
	@FXML
	private Button close;
	@FXML
	private TextArea editComment;
	
	private ObservableList<ProjectComment> takeComments;
	private OwnerComments ownerComments;

	private final ProjectControl projectControl;
	private final ProjectViewLoader viewLoader;
	/**
	 * Holds the scroll position to apply the next time the list's height changes. addItem sets it
	 * to BOTTOM, and removeItem saves the current position.
	 */
	private final AtomicDouble resizeVValue = new AtomicDouble(BOTTOM);
	
	@Inject
	public TakeCommentsController(ProjectControl projectControl, ProjectViewLoader viewLoader, StageControl stageControl) {
		super(stageControl);
		this.projectControl = projectControl;
		this.viewLoader = viewLoader;
	}
	
	
	@FXML
	public void initialize() {
		// The scroll is applied on height change rather than inside addItem or removeItem because
		// the new height is known only after layout has sized the added or removed card.
		commentsList.heightProperty().addListener(observable -> commentsScroll.setVvalue(resizeVValue.doubleValue()));
	}

	public void setTake(Take take) {
		AudioProject audioProject = projectControl.getCurrentProject();
		
		Track<?,?> track = audioProject.getProjectTracks().getTrack(take.getTrackId());
		trackName.textProperty().bind(track.nameProperty());
		
		TrackPart<?> trackPart = track.getTrackPart(take.getTrackPartId());
		Part part = audioProject.getProjectParts().getPart(trackPart.getPartId());
		partName.textProperty().bind(part.nameProperty());
		
		takeName.textProperty().bind(take.nameProperty());

		ProjectComments projectComments = audioProject.getProjectComments();

		ObservableMap<String,ProjectComment> entityCommentsMap = projectComments.getEntityCommentsMap(take.getId());

		// The list is a read-only view of the map's values, and changes to the map reach
		// handleChange.
		takeComments = ExtraCollections.unmodifiableObservableMapValuesConcurrentList(entityCommentsMap);

		// The listener is attached before existing comments are loaded, so every later addition is
		// picked up while the ones already present are added once by the loop below.
		takeComments.addListener(this::handleChange);
		
		for (ProjectComment request : takeComments) {
			addItem(request);
		}
		
		ownerComments = projectComments.getOwnerComments();
		
		// Shift+Enter or Alt+Enter inserts a newline. A plain Enter posts the whole text as an
		// owner comment for this take and clears the box. The new card then arrives through
		// handleChange.
		editComment.setOnKeyPressed(keyEvent -> {
			keyEvent.consume();
			if (keyEvent.getCode() == KeyCode.ENTER) {
				if (keyEvent.isShiftDown() || keyEvent.isAltDown()) {
					editComment.appendText("\n");
				} else {
					String commentText = editComment.getText();
					ownerComments.addComment(commentText, take);
					editComment.clear();
				}
			}
			// Runs after every key press so the text area can resize to its content.
			editComment.requestLayout();
		});

	}
	
	@Override
	public void closeWindow() {

		// Text that is only whitespace counts as empty, so the window closes without asking.
		if (editComment.getText().trim().isEmpty()) {

			super.closeWindow();

		} else {

			CompletableFuture<Optional<ButtonType>> optionsFuture = showAlertWithOptions("Confirm Close",
					"You have not saved your comment. Are you sure you want to close this window?",
					Alert.AlertType.CONFIRMATION);

			// Only an OK result closes the window; any other button or a dismissed dialog leaves
			// it open.
			optionsFuture.handle((result, error) -> {
				result.ifPresent(b -> {
					if (b == ButtonType.OK) {
						super.closeWindow();
					}
				});
				return result;
			});
		}

	}

	/**
	 * Within each change, added comments are handled before removed ones.
	 */
	private void handleChange(ListChangeListener.Change<? extends ProjectComment> change) {
		while(change.next()) {
			for (ProjectComment addedItem : change.getAddedSubList()) {
				addItem(addedItem);
			}
			for (ProjectComment removedItem : change.getRemoved()) {
				removeItem(removedItem);
			}
		}
	}
	
	/**
	 * The loader overload is chosen by the comment's runtime subtype, and any subtype other than
	 * owner or remote throws.
	 */
	@SuppressWarnings("unchecked")
	private void addItem(ProjectComment projectComment) {
		ViewResource<BorderPane, ? extends ProjectCommentController> requestView;
		if (projectComment instanceof OwnerComment) {
			requestView = viewLoader.loadProjectCommentView((OwnerComment)projectComment);
		} else if (projectComment instanceof RemoteComment) {
			requestView = viewLoader.loadProjectCommentView((RemoteComment)projectComment);
		} else {
			throw new RuntimeException("Unknown ProjectComment subclass " + projectComment);
		}

		BorderPane viewRoot = requestView.getRoot();
		
		ObservableList<Node> childNodes = commentsList.getChildren();
		childNodes.add(viewRoot);
		// The card is appended and the whole list re-sorted by the timestamp stored in user data.
		// For example, a comment older than the last card moves above it.
		FXCollections.sort(childNodes, Comparator.comparing( n -> ((ProjectComment)n.getUserData()).getTimestamp()));

		resizeVValue.set(BOTTOM);
	}

	private void removeItem(ProjectComment removedItem) {
		// The current position is saved before removal so the height listener restores it instead
		// of jumping to the bottom.
		resizeVValue.set(commentsScroll.getVvalue());
		
		// Finds the card by the node id that ProjectCommentController set. If no node matches,
		// lookup returns null and nothing is removed.
		Node removedNode = commentsList.lookup("#" + removedItem.getId());
		commentsList.getChildren().remove(removedNode);
	}
	
}
