/* first part of the layout elements' script the portal engine joins (elements*.js); the decorations' layout.js
   the engine writes fill vPortal.decoration */
var vPortal = window.vPortal || {};
vPortal.decoration = vPortal.decoration || {};
