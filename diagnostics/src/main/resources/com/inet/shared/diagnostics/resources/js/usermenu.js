/* User menu entry that opens the diagnostics module; added to a page's user menu (#usermenu) when it has one. */
(function () {
  function add() {
    var menu = document.getElementById('usermenu');
    if (!menu || menu.querySelector('.usermenu-diagnostics')) return;
    var t = function (k) { return (window.i18n && window.i18n[k]) || k; };
    var a = document.createElement('a');
    a.className = 'usermenu-diagnostics';
    a.href = '/diagnostics/';
    a.title = t('usermenu.diagnostics.tooltip');
    a.textContent = t('usermenu.diagnostics');
    menu.appendChild(a);
  }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', add); else add();
})();
