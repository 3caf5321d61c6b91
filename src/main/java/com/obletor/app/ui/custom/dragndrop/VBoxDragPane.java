package com.obletor.app.ui.custom.dragndrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Represents a drag-and-drop component definition using a VBox and StackPane.  All content in the VBox is
 * draggable and the component as a whole is drop-able.
 * <p>
 * All nodes added to this component must have a node ID set; the ID is used to find the dragged item and is
 * passed to the on-move-drop listener.
 * <p>
 * Provides two visual states of hovering for draggable: the draggable itself is hidden and a 50% transparent
 * image of the draggable follows the mouse.  When a new location is found, we open "drag spots" at the location the
 * draggable would go.
 * <p>
 * Support is provided for optional logic to be invoked when the user's drag operation has ended and the destination location
 * is known.  Additionally, a Consumer hook is provided for moving the draggable image around.
 */
public class VBoxDragPane extends StackPane
{
    /**
     * Joined with a caller's plain node ID, this selects the wrapping DraggablePane.
     */
    private static final String DRAGGABLE_SELECTOR_PREFIX = "#" + DraggablePane.DRAGGABLE_ID_PREFIX;

    @FXML
    private VBox vbox;

    @FXML
    private StackPane imagePane;

    private Optional<BiConsumer<String, Integer>> onMoveDrop = Optional.empty();
    private Optional<Consumer<Node>> onDragImageMoved = Optional.empty();

    private final AtomicReference<ImageView> dragImage = new AtomicReference<>();
    private final List<DragDropPoint> dropPoints = new CopyOnWriteArrayList<>();

    /**
     * Widened on each drag start and never narrowed. Drags outside the open range (minY, maxY) are
     * ignored.
     */
    private double minY = Double.MAX_VALUE;
    private double maxY = Double.MIN_VALUE;
    private double positionX;
    private String dragId;

    /**
     * Constructs a draggable VBox user control.  Signals to the controller of this list what order the items should
     * be in based on user-dragging activity.
     */
    public VBoxDragPane()
    {
        FXMLLoader fxmlLoader = new FXMLLoader(
                getClass().getResource("/fxml/custom/VBoxDragAndDrop.fxml"));

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try
        {
            fxmlLoader.load();
        }
        catch (IOException exception)
        {
            throw new RuntimeException(exception);
        }

        // The floating snapshot sits over the vbox, so it must not take the drag events meant for
        // the vbox and its drop points.
        imagePane.setMouseTransparent(true);

        // drag tracking and drag termination handlers
        vbox.setOnMouseDragged(event -> processDragEvent(event));

        // Both release paths end the drag, so drop points and the image are cleared whether or not
        // the release lands on a drop point.
        vbox.setOnMouseDragReleased(event -> endDragAndDrop());

        vbox.setOnMouseReleased(event -> endDragAndDrop());
    }

    /**
     * @return the control's inner VBox
     */
    public VBox getVBox()
    {
        return vbox;
    }

    /**
     * @param node the node to add to the control
     * @return the new DraggablePane object that was created from the node
     */
    public DraggablePane addItem(Node node)
    {
        DraggablePane draggablePane = createDraggablePane(node);

        draggablePane.setOnDragDetected((event) ->
        {
            // Order matters: drop points and dragId must exist before the first drag event. The
            // snapshot is taken while the pane is still visible.
            addDropPointsFor(draggablePane);
            startDragAndDropFor(draggablePane);
            enableDragImage(event, draggablePane);
            setDragBoundaries();
            // The drag image stands in for the node while it is being dragged
            draggablePane.setVisible(false);
            // Unmanaged, so the vbox lays out without it and its gap closes until a drop point
            // opens.
            draggablePane.setManaged(false);
        });
        vbox.getChildren().add(draggablePane);
        return draggablePane;
    }

    /**
     * Removes the node with the provided ID from the vbox.  Relies on the user to have added the ID when it was
     * added originally.
     * @param nodeId the ID of the node to remove from the vbox
     */
    public void removeItem(String nodeId) {
        Node stepRoot = vbox.lookup(DRAGGABLE_SELECTOR_PREFIX + nodeId);
        vbox.getChildren().remove(stepRoot);
    }

    /**
     * Provides access to the creation of the DraggablePane in case any decoration or additional help is needed
     * to be handled by sub-types.
     * @param node the node to be added inside the DraggablePane
     * @return the new DraggablePane
     */
    DraggablePane createDraggablePane(Node node)
    {
        return new DraggablePane(node);
    }

    /**
     * @param moveListener a listener that will receive updates about the drop location of the draggable
     */
    public void setOnMoveDrop(BiConsumer<String, Integer> moveListener)
    {
        this.onMoveDrop = Optional.of(moveListener);
    }

    /**
     * @return the "on-move-drop" listener for this object
     */
    public Optional<BiConsumer<String, Integer>> getOnMoveDrop()
    {
        return onMoveDrop;
    }

    /**
     * Sets the style of the vbox which may be necessary for setting it solid colors.
     * @param style the style to use
     */
    public void setVBoxStyle(String style)
    {
        vbox.setStyle(style);
    }

    /**
     * This uses the absolute index to grab it from within the vbox definitions.
     * @param index the index to get; safe-thread only in the sense of visual thread
     * @return the node at the defined index
     */
    public DraggablePane getChild(int index)
    {
        // During a drag the children include DragDropPoints, so indices shift and the cast throws
        // for those.
        return (DraggablePane)vbox.getChildren().get(index);
    }

    /**
     * @param handler the handler to use whenever the drag image is moved
     */
    public void setOnDragImageMoved(Consumer<Node> handler)
    {
        onDragImageMoved = Optional.of(handler);
    }

    /**
     * @see #minY
     * @see #maxY
     */
    private void setDragBoundaries()
    {
        for (Node child : vbox.getChildrenUnmodifiable())
        {
            Bounds childBounds = child.getBoundsInParent();
            if (childBounds.getMinY() < minY)
            {
                minY = childBounds.getMinY();
            }
            if (childBounds.getMaxY() > maxY)
            {
                maxY = childBounds.getMaxY();
            }
        }

        // Drag detection only comes from a child, so the list is not empty here. The image is
        // drawn 10 px right of the first child's left edge.
        Node firstChild = vbox.getChildrenUnmodifiable().get(0);
        positionX = firstChild.getBoundsInParent().getMinX() + 10;
    }

    /**
     * Picks up any in-motion drag events and does the proper work to figure out where the draggable is being
     * dropped.  In the process, the draggable also follows the mouse as it moves.
     * <p>
     * Nothing is done while the mouse is outside the vertical bounds of the vbox children.
     * <p>
     * @param mouseEvent the drag events happening to the VBox
     * <p>
     * @see #startDragAndDropFor
     */
    private void processDragEvent(MouseEvent mouseEvent)
    {
        if (shouldProcessDrag(mouseEvent))
        {
            openClosestDropPoint(mouseEvent);
            moveDragImage(mouseEvent);
        }
    }

    private boolean shouldProcessDrag(MouseEvent mouseEvent)
    {
        // An empty dropPoints list means no drag is in progress.
        return dropPoints.size() > 0 && mouseEvent.getY() > minY && mouseEvent.getY() < maxY;
    }

    /**
     * Moves the drag image to the location indicated by the given mouse event.
     * <p>
     * The drag image is centered vertically on the mouse position.
     * @param mouseEvent the mouse event
     */
    private void moveDragImage(MouseEvent mouseEvent)
    {
        ImageView image = dragImage.get();
        Bounds imageBounds = image.getLayoutBounds();

        // Example: mouse at y 200 and an image 40 tall puts the image top at 180.
        double positionY = mouseEvent.getY() - (imageBounds.getHeight() / 2);
        image.relocate(positionX, positionY);
        // The image starts hidden, so it appears only after it has first been positioned.
        if (!image.isVisible())
        {
            image.setVisible(true);
        }

        onDragImageMoved.ifPresent(c -> c.accept(image));
    }

    /**
     * Opens the drop point closest to the mouse to the height of the drag image and collapses all others.
     *
     * @param mouseEvent the source mouse event for this method that describes the situation
     */
    private void openClosestDropPoint(MouseEvent mouseEvent)
    {
        DragDropPoint closestDropPoint = findClosestDropPoint(mouseEvent);

        // Only one point is open at a time; all others collapse to height 0.
        dropPoints.stream().filter(d -> d != closestDropPoint).forEach(d -> d.setPrefHeight(0));

        // The open gap is as tall as the snapshot, matching the hidden item.
        double height = dragImage.get().getImage().getHeight();
        closestDropPoint.setPrefHeight(height);
    }

    /**
     * @param mouseEvent the source mouse event for this method that describes the situation
     * @return the drop point that is the "closest"
     * <p>
     * @see #openClosestDropPoint(MouseEvent)
     */
    private DragDropPoint findClosestDropPoint(MouseEvent mouseEvent)
    {
        // shouldProcessDrag guarantees at least one point.
        DragDropPoint closestDropPoint = dropPoints.get(0);
        double closestDistance = Double.MAX_VALUE;
        for (DragDropPoint dropPoint : dropPoints)
        {
            double mouseY = mouseEvent.getY();
            Bounds dropPointBounds = dropPoint.localToParent(dropPoint.getLayoutBounds());
            // Distance is 0 while the mouse is inside the point's vertical span. Example: a point
            // spanning 100–110 with the mouse at 130 gives 20.
            double distanceAbove = Math.max(dropPointBounds.getMinY() - mouseY, 0);
            double distanceBelow = Math.max(mouseY - dropPointBounds.getMaxY(), 0);
            double dropPointDistance = Math.max(distanceAbove, distanceBelow);

            // Strict comparison means a tie keeps the earlier, higher point.
            if (dropPointDistance < closestDistance )
            {
                closestDropPoint = dropPoint;
                closestDistance = dropPointDistance;
            }
        }
        return closestDropPoint;
    }

    /**
     * Creates the drop points, adding them in between the other pane elements.
     * @param draggedNode the node being dragged; no drop points are added directly around it
     */
    private void addDropPointsFor(DraggablePane draggedNode)
    {
        // The copy keeps inserted drop points out of the loop, so listIndex counts original items
        // only.
        List<Node> nodeList = new ArrayList<>(vbox.getChildren());
        int listIndex;

        Node priorNode = null;
        int listEnd = nodeList.size();
        for (listIndex = 0; listIndex < listEnd; listIndex++)
        {
            DraggablePane node = (DraggablePane)nodeList.get(listIndex);
            // No point goes directly after the dragged node. For items A, B, C with B dragged,
            // points get indices 0, 1 and 3.
            if (priorNode != draggedNode)
            {
                addDragDropPointBetweenNodes(node, listIndex);
            }

            priorNode = node;
        }
        if (nodeList.get(listEnd - 1) != draggedNode)
        {
            addDragPointAtEnd(listEnd, draggedNode);
        }
    }

    /**
     * Creates the drag drop point in the correct vbox position (passed in state that needs to match the ordering
     * of the list).
     * @param node the node in front of which the drop point is inserted
     * @param listIndex the index of the list to use for the drop point
     * @see #dropPoints
     */
    private void addDragDropPointBetweenNodes(DraggablePane node, int listIndex)
    {
        // Looked up fresh because earlier insertions have shifted positions.
        int nodeIndex = vbox.getChildren().indexOf(node);
        DragDropPoint dropSpot = createDropPoint(listIndex, node);
        vbox.getChildren().add(nodeIndex, dropSpot);
    }

    /**
     * Creates a dnd point at the end of the given node list and vbox.
     * @param listEnd the list index right after the end of the list
     * @param node the node whose width the drop point takes
     * @see #dropPoints
     */
    private void addDragPointAtEnd(int listEnd, DraggablePane node)
    {
        Node dropPoint = createDropPoint(listEnd, node);
        vbox.getChildren().add(dropPoint);
    }

    private DragDropPoint createDropPoint(int listIndex, DraggablePane node)
    {
        // Height 0 keeps the point collapsed until openClosestDropPoint opens it.
        DragDropPoint dropSpot = new DragDropPoint(node.getWidth(), 0);
        dropSpot.setId("droppoint-" + listIndex);
        // The pane's listener is read at fire time, so a listener set after the drag started still
        // gets the drop.
        dropSpot.onMoveDrop((id, index) -> getOnMoveDrop().ifPresent(onDrop -> onDrop.accept(id, index)));
        dropSpot.setListIndex(listIndex);
        // Reached because the dragged pane is mouse-transparent during the drag.
        dropSpot.setOnMouseDragReleased(event -> handleDragDone(dropSpot));
        dropPoints.add(dropSpot);
        return dropSpot;
    }

    /**
     * Begins the actions needed to make dragging and dropping work.  Note this method should be called
     * once the drag begins for the production of the draggable object, not when the objects are declared.
     *
     * @param draggedNode the node where we are dragging from
     * @see #dragId
     * @see #handleDragDone(DragDropPoint)
     */
    private void startDragAndDropFor(DraggablePane draggedNode)
    {
        // A full drag delivers MouseDragEvents to the nodes under the cursor, such as the drop
        // points and vbox, not only to the source.
        draggedNode.startFullDrag();
        dragId = draggedNode.getId();
    }

    /**
     * Creates an image when the drag has started and places it in the drag image pane area.
     * @param event the mouse event to use for handling the drag image
     * @param draggedNode the node where we are dragging from
     * @see #vbox
     */
    private void enableDragImage(MouseEvent event, DraggablePane draggedNode)
    {
        WritableImage dragSnapshot = takeDragSnapshot(draggedNode);

        ImageView imageView = new ImageView(dragSnapshot);
        // ensure we always generate the drag image BUT do not count it as part of the component's size
        imageView.setManaged(false);
        imageView.setVisible(false);
        dragImage.set(imageView);
        imagePane.getChildren().add(imageView);

        // Set on the pane, so every image it holds is drawn at half opacity.
        imagePane.setOpacity(0.5d);
    }

    /**
     * Creates a snapshot of the drag node and its contents but none beyond that.
     * @param draggedNode the node to take a snapshot OF
     * @return the writable image created from a snapshot of the node
     */
    private WritableImage takeDragSnapshot(DraggablePane draggedNode)
    {
        SnapshotParameters params = new SnapshotParameters();
        // Areas outside the content are left transparent in the image.
        params.setFill(Color.TRANSPARENT);
        // Snapshots the content child only, not the wrapper.
        WritableImage snapshot = draggedNode.getChildren().get(0).snapshot(params, null);
        return snapshot;
    }

    /**
     * Receives the drop request and finalizes delivering it to the component to action.  Throws a moveDrop event
     * to the caller so they can take the final actions, like updating their own data model for the list.
     *
     * @param dropSpot the spot where the move drop occurred
     */
    private void handleDragDone(DragDropPoint dropSpot)
    {
        // Must run before endDragAndDrop, which removes the drop point whose position is needed.
        receiveDragDone(dropSpot);
        endDragAndDrop();
    }

    /**
     * Reorders the vbox so that the dropped node is rendered correctly.  The order of operations for this
     * invocation is important.
     *
     * @param dropSpot the spot where the move drop occurred
     * @see #handleDragDone(DragDropPoint)
     */
    private void receiveDragDone(DragDropPoint dropSpot)
    {
        Region draggablePane = (Region) vbox.lookup('#' + dragId);
        String itemId = dragId.replace(DraggablePane.DRAGGABLE_ID_PREFIX, "");

        // 1. Convey the item move to the user
        dropSpot.fireMoveDrop(itemId);

        // 2. A move is really a remove then and an add.  With that in mind, remove the DraggableView from the vbox.
        int dropSpotLocation = vbox.getChildren().indexOf(dropSpot);
        // The index is taken before removal. If the pane sat above the spot, the spot shifts up
        // one and the pane lands just after it. Either way, once the points are removed the order
        // is right. Example: A, B, C with B dropped at the end point (child 5) gives A, C, B.
        vbox.getChildren().remove(draggablePane);

        // 3. Add the now-dropped node into the vbox at the drop spot location.
        vbox.getChildren().add(dropSpotLocation, draggablePane);

        // 4. Reactivate the now-dropped node
        draggablePane.setVisible(true);
        draggablePane.setManaged(true);
    }

    private void endDragAndDrop()
    {
        // The release on a drop point also bubbles to the vbox, so this can run twice per drop;
        // the second run finds nothing left to remove.
        removeAllDragSpots();

        // Remove drag image
        dragImage.set(null);
        imagePane.getChildren().clear();
    }

    /**
     * Removes any drop spots and restores any objects that had deactivated themselves (mouse-transparent
     * or hidden during the drag).
     */
    private void removeAllDragSpots()
    {
        // 1. Remove the draggable arrangement spots
        vbox.getChildren().removeAll(dropPoints);
        // Cleared only after removeAll, which needs the list's contents.
        dropPoints.clear();

        // 2. Re-handle any still hidden items from being dragged
        vbox.getChildren().forEach(child -> {
            // Only Regions remain once the points are gone. This undoes the transparency set by
            // DraggablePane and unhides a pane dragged without a drop.
            Region draggablePane = (Region)child;
            draggablePane.setMouseTransparent(false);
            draggablePane.setVisible(true);
            draggablePane.setManaged(true);
        });
    }
}
