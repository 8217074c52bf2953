function getSelectedTextData(title) { selectTextInterface.callback(window.getSelection().toString(), title); }
function textOffset(node, offset) {
  var range = document.createRange();
  range.selectNodeContents(document.body);
  range.setEnd(node, offset);
  return range.toString().length;
}
function lineAdd() {
  var selection = window.getSelection();
  if (!selection.rangeCount) { return; }
  var range = selection.getRangeAt(0);
  location.href = "vistaktx://app?method=line_range&begin=" + textOffset(range.startContainer, range.startOffset)
    + "&end=" + textOffset(range.endContainer, range.endOffset) + "&range=" + encodeURIComponent(selection.toString());
}
