/*
 * Straightens edges that have a right-angle line constraint when their two shapes face each other,
 * so that the edge becomes a single two-point segment instead of a bent route. computePoints first
 * asks isRightAngleRoute whether the route the parent router would draw is a short orthogonal one
 * between stacked or side-by-side shapes. If it is, adjustEndpoints puts both ends on a shared X
 * or Y. In every other case, and whenever the adjustment gives an empty list, the parent router's
 * points are used. getInstance hands out one shared router.
 */
package net.dalvavo.stpa.stamp.notation.provider;

import app.stamp.command.PointConverter;
import app.stamp.command.BoundsLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Rect;
import net.dalvavo.jmodel.GeometryUtil;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.RightAngleLine;
import net.dalvavo.notation.provider.LineRouter;
import net.dalvavo.notation.provider.NotationUtil;

public class RightAngleEdgeLayout extends LineRouter {

	private static RightAngleEdgeLayout instance;

	public static RightAngleEdgeLayout getInstance() {
		if (instance == null) {
			instance = new RightAngleEdgeLayout();
		}
		return instance;
	}

	@Override
	public List<Point> computePoints(LineConstraint preferredLineConstraint, Edge edge, BoundsLocator bl) {
		// The target is passed as the base element, so the target end stays put and the source end
		// is moved to line up with it.
		if (isRightAngleRoute(edge, null, bl)) {
			DiagramElement target = bl.getTarget(edge);
			List<Point> points = adjustEndpoints(target, edge, bl, null);
			// An empty list means the two ends could not share an axis, and the parent router
			// draws the edge instead.
			if (!points.isEmpty()) {
				return points;
			}
		}
		return super.computePoints(preferredLineConstraint, edge, bl);
	}

	/**
	 * エッジが直角ルートになっているかを判断する。
	 */
	private boolean isRightAngleRoute(Edge edge, Point point, BoundsLocator bl) {
		LineConstraint constraint = NotationUtil.getLineConstraint(edge, bl);
		if (!(constraint instanceof RightAngleLine)) {
			return false;
		}

		DiagramElement src = bl.getSource(edge);
		DiagramElement tgt = bl.getTarget(edge);
		// An edge that runs from a shape to itself is never straightened.
		if (src == tgt) {
			return false;
		}

		// The edge's stored waypoints. More than two of them means points were set beyond the two
		// ends, and the test below then becomes stricter.
		List<Point> ownPoints = edge.getWaypoints();

		// The route the parent router would draw. The answer depends on the shape of this route.
		List<Point> points = super.computePoints(constraint, edge, bl);
		if (points.isEmpty()) {
			return false;
		}

		Rect srcBounds = PointConverter.toRect(bl.getSourceBounds(edge, point));
		Rect tgtBounds = PointConverter.toRect(bl.getTargetBounds(edge, point));

		// For vertically arranged shapes the route qualifies when it has at most four points and
		// GeometryUtil.isWithinX accepts three checks: the second point against the source bounds,
		// the next-to-last point against the target bounds, and the last point against the source
		// bounds.
		if (GeometryUtil.isVerticallyArranged(srcBounds, tgtBounds)) {
			if (points.size() <= 4) {
				if (GeometryUtil.isWithinX(srcBounds, PointConverter.toGeomPoint(points.get(1)))
						&& GeometryUtil.isWithinX(tgtBounds, PointConverter.toGeomPoint(points.get(points.size() - 2)))
						&& GeometryUtil.isWithinX(srcBounds, PointConverter.toGeomPoint(points.get(points.size() - 1)))) {
					// 始点と終点を指定しなかった場合は、すぐに判断を返す
					if (ownPoints.size() <= 2) {
						return true;
					// 始点と終点を指定した場合は、コントロール点の位置を調べる必要がある
					// 第2、3コントロール点の x 座標は比較的近い状態になる想定
					} else if (points.size() == 4
							&& Math.abs(points.get(1).getX() - points.get(2).getX()) < 10) {
						return true;
					}
				}
			}
		} else if (GeometryUtil.isHorizontallyArranged(srcBounds, tgtBounds)) {
			if (points.size() <= 4) {
				if (GeometryUtil.isWithinY(srcBounds, PointConverter.toGeomPoint(points.get(1)))
						&& GeometryUtil.isWithinY(tgtBounds, PointConverter.toGeomPoint(points.get(points.size() - 2)))
						&& GeometryUtil.isWithinY(srcBounds, PointConverter.toGeomPoint(points.get(points.size() - 1)))) {
					// 始点と終点を指定しなかった場合は、すぐに判断を返す
					if (ownPoints.size() <= 2) {
						return true;
					// 始点と終点を指定した場合は、コントロール点の位置を調べる必要がある
					// 第2、3コントロール点の y 座標は比較的近い状態になる想定
					} else if (points.size() == 4
							&& Math.abs(points.get(1).getY() - points.get(2).getY()) < 10) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds a two-point line from the locator's source and target points, then moves the end
	 * opposite baseElement so that it shares the base end's X or Y. Returns an empty list when
	 * baseElement is neither end of the edge, or when the base point passes neither the X check
	 * nor the Y check against the other shape's bounds.
	 */
	private static List<Point> adjustEndpoints(DiagramElement baseElement, Edge edge, BoundsLocator bl, Point point) {
		List<Point> points = new ArrayList<Point>();
		DiagramElement sourceElement = bl.getSource(edge);
		DiagramElement targetElement = bl.getTarget(edge);
		Point start = bl.getSourcePoint(edge, point);
		points.add(start);
		Point end = bl.getTargetPoint(edge, point);
		points.add(end);

		Point basePoint = null;
		Point otherPoint = null;
		Rect otherBounds = null;
		if (baseElement == sourceElement) {
			basePoint = points.get(0);
			otherPoint = points.get(1);
			otherBounds = PointConverter.toRect(bl.getTargetBounds(edge, point));
		} else if (baseElement == targetElement) {
			basePoint = points.get(1);
			otherPoint = points.get(0);
			otherBounds = PointConverter.toRect(bl.getSourceBounds(edge, point));
		} else {
			return Collections.emptyList();
		}
		if (basePoint == null) {
			return Collections.emptyList();
		}
		// X is tried before Y. Copying the base X makes the segment vertical; copying the base Y
		// in the branch below makes it horizontal. The point object returned by the locator is
		// changed in place.
		if (GeometryUtil.isWithinX(otherBounds, PointConverter.toGeomPoint(basePoint))) {
			// 対象エッジもベースと同じラインで引っ張られた直角エッジの場合は矯正
			otherPoint.setX(basePoint.getX());
		} else if (GeometryUtil.isWithinY(otherBounds, PointConverter.toGeomPoint(basePoint))) {
			otherPoint.setY(basePoint.getY());
		} else {
			return Collections.emptyList();
		}
		return points;
	}

}
